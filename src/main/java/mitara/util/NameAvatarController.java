/*
 * Builds circular avatar bitmaps that show one or two characters taken from a contact name, phone
 * number or email address. getAvatarBitmapFromName first reduces the input to short display text
 * with getContactPhotoName. It then copies a cached round background, paints the text on it with
 * drawName and masks the result to a circle with getCircleBitmap. A lazily created singleton holds
 * the cached background, the default contact picture and two asset-font paints. Static helpers
 * classify and filter the input, and one of them saves bitmaps as PNG files.
 */
package mitara.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mitara.widget.R;

public class NameAvatarController {
    private static final String TAG="NameAvatarController";
    private Context mContext;
    /**
     * Single shared instance created by getInstances; it holds only the application context, so it
     * does not pin an Activity.
     */
    private static NameAvatarController mAvatarTextPaintLoader=null;
    private static String FONT_CHINESE_NAME="FZCCHK.TTF";
    private static String FONT_ENGLIST_NAME="Gotham-Ultra.otf";
    private Paint mTextPaint_Chinese;
    private Paint mTextPaint_English;
    private float mDefaultFontSize;
    /**
     * Pixel offsets read from dimension resources; drawName subtracts them, scaled, only when the
     * text contains Chinese characters.
     */
    private int mOffsetTop=0;
    private int mOffsetLeft=0;
    /**
     * Cached decoded background, created by getRoundBG and recycled by reInitRoundBG; drawName
     * also uses its width as the reference size for scaling.
     */
    private Bitmap mRoundBG=null;
    private Bitmap mDefaultCircleContactBitmap=null;
    /**
     * Scratch buffer shared by stringFilter and numberFilter; both are static synchronized, so
     * they lock on the class and never fill it at the same time.
     */
    private static StringBuilder sFilterResult = new StringBuilder();
    /**
     * Group 2 captures the bracketed address in a display form such as a quoted or plain name
     * followed by an address in angle brackets.
     */
    private static final Pattern NAME_ADDR_EMAIL_PATTERN = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
    /**
     * The first caller's context determines the instance for the rest of the process; later
     * context arguments are ignored.
     */
    public static synchronized NameAvatarController getInstances(Context mcontext){
        if(mAvatarTextPaintLoader==null){
            mAvatarTextPaintLoader=new NameAvatarController(mcontext.getApplicationContext());
        }
        return mAvatarTextPaintLoader;
    }
    private NameAvatarController(Context context) {
        this.mContext=context.getApplicationContext();
	  mOffsetTop=mContext.getResources().getDimensionPixelSize(R.dimen.name_avatar_font_offset_top);
	  mOffsetLeft=mContext.getResources().getDimensionPixelSize(R.dimen.name_avatar_font_offset_left);
	  mDefaultFontSize=mContext.getResources().getDimensionPixelSize(R.dimen.name_avatar_font_size);
    }
    /**
     * Frees the cached background so that the next getRoundBG or getDefaultCircleContactBitmap
     * call rebuilds it from resources.
     */
    public void reInitRoundBG(){
	   if(mRoundBG!=null){
		mRoundBG.recycle();
		mRoundBG=null;
	   }
	   if(mDefaultCircleContactBitmap!=null){
		mDefaultCircleContactBitmap=null;
	   }
    }
    /**
     * Converts the contact picture drawable to a bitmap once and masks it to a circle;
     * getCircleBitmap recycles the intermediate bitmap.
     */
    public synchronized Bitmap getDefaultCircleContactBitmap(){
	   if(mDefaultCircleContactBitmap==null){
	   	mDefaultCircleContactBitmap=getCircleBitmap(drawableToBitmap(mContext,mContext.getResources().getDrawable(R.drawable.contact_picture)));
	   }
	   return mDefaultCircleContactBitmap;
    }
    /**
     * Returns null for an empty or missing-name input when useDeafaultAvatar is false, otherwise a
     * new circular bitmap.
     */
    public Bitmap getAvatarBitmapFromName(Context mContext,String name,boolean useDeafaultAvatar){
        String contactPhotoName=NameAvatarController.getContactPhotoName(mContext, name);
	   Bitmap avatarBitmap=null;
        if(NameAvatarController.isDefaultName(mContext,contactPhotoName)){
            avatarBitmap=useDeafaultAvatar?getDefaultCircleContactBitmap():null;
        }else{
            Bitmap roundBg=getRoundBG();
            // A mutable copy is drawn on, so the cached background stays untouched;
            // getCircleBitmap later recycles this copy.
            Bitmap bm = roundBg.copy(roundBg.getConfig(), true);
            drawName(contactPhotoName,bm);
            avatarBitmap = NameAvatarController.getCircleBitmap(bm);
        }
	  return avatarBitmap;
    }
    /**
     * desc:对联系人名或电话号码取一个或两个字符，供在头像上显示,具体取值逻辑为：<p/>
     * 1.如果参数为邮箱，取@前面第一个字符或两个字符,eg:d@...返回D<p/>
     * 2.如果参数为电话号码，取前两位数字；一或两位纯数字原样返回；以特殊字符(-或#)开头的号码取其后数字的前两位,eg:#2012返回20<p/>
     * 3.如果参数为英文名字，取第一个单词的第一个字母和第二个单词的第一个字母<p/>
     * 4.如果参数为中文名，取名的后两个字。eg:张三，返回张三<p/>
     * 5.结果转为大写，若汉字与非汉字混合，只取最后一个字符<p/>
     * @param mContext
     * @param name 联系人名或者联系人手机号码
     * @return
     */
    public static String getContactPhotoName(Context mContext,String name){
	  String result="";
       // Checks run in a fixed order and the first match wins: default name, email, phone pattern,
       // dial characters, one or two digits, special-char prefix, then letters. For example
       // "#2012" fails the phone pattern but passes the dial-character check, and numberFilter
       // then yields "2012", which becomes "20".
       if(NameAvatarController.isDefaultName(mContext,name))
        {
            result="";
        }
        else if(isEmailAddress(name))
        {
            result=extractAddrSpec(name);
            // extractAddrSpec returned an address that matched the email pattern, so it contains
            // '@'; for a local part "dan" the steps give "da", which is upper-cased to "DA".
            result=result.substring(0, result.indexOf("@"));
            result=getBaseName(result);
        }
        else if(isPhoneNumber(name))
        {
            result=name.replace(" ", "").replace("-","");
            // "+8613812345678" becomes "8613812345678", so getBaseName returns "86" rather than
            // "+8".
            if(result.startsWith("+")&&result.length()>1)
            {
                result=result.substring(1);
            }
            result=getBaseName(result);
        }
        else if(isPhoneNumberWithWildWaitChar(name))
        {
            result=name.replace(" ", "").replace("-", "");
            result=numberFilter(result);
            result=getBaseName(result);
        }
        else if(onlyOneOrTwoNumber(name))
        {
            result=name;
        }
        else 
        {
            String tempStr=numberStartWithSpecialChar(name);
            if(tempStr!=null)
            {
                result=getBaseName(tempStr);
            }
            else 
            {
                    String s=stringFilter(name);
                    if(TextUtils.isEmpty(s))
                    {
                        result="";
                    }
                    else if(hasChinese(s))
                    {
                        // Spaces are removed before getBaseName so that the last two non-space
                        // characters are taken, e.g. "张 三丰" gives "三丰".
                        result=s.replace(" ", "");
                        result=getBaseName(result);
                    }
                    else
                    {
                        String[] nameArray=s.split(" ");
                        ArrayList<String> nameList=new ArrayList<String> ();
                        nameList.clear();
                        for(String n:nameArray)
                        {
                            if(!TextUtils.isEmpty(n))
                            {
                                nameList.add(n);
                            }
                        }
                        if(nameList.size()==0)
                        {
                            result="";
                        }
                        else if(nameList.size()==1)
                        {
                            result=getBaseName(nameList.get(0));
                        }
                        else
                        {
                            // Initials of the first two words only, e.g. "john smith lee" gives
                            // "js", then "JS".
                            result=nameList.get(0).substring(0, 1)+nameList.get(1).substring(0, 1);
                        }
                    }
            }
        }
        result=result.toUpperCase();
        // Mixed Chinese and non-Chinese text keeps only its last character, e.g. "Li 张" filters to
        // "Li张", takes "i张", upper-cases to "I张" and ends as "张".
        if(isMixName(result))
        {
            result=result.substring(result.length()-1,result.length());
        }
	return result;
    }
    /**
     * True when every character is a dial non-separator (digits, '*', '#', '+' and the wild, wait
     * and pause characters), a hyphen or a space. It also returns true for null or empty input.
     */
    private static boolean isPhoneNumberWithWildWaitChar(final String number) {
        boolean result = false;
        if(number != null && number.length() > 0) {
            for (char c : number.toCharArray()) {
                if (! PhoneNumberUtils.isNonSeparator(c) && c != '-' && c != ' '){
                    return result;
                }
            }
        }
        result = true;
        return result;
    }
    /**
     * True only for a string of length 1 or 2 made entirely of ASCII digits.
     */
    private static boolean onlyOneOrTwoNumber(String number){
        boolean result=false;
        if(number != null&&number.length()<=2&&number.length()>0) {
            for (char c : number.toCharArray()) {
                boolean isDigit= c >= '0' && c <= '9';
                if(!isDigit){
                    return result;
                }
            }
            result=true;
        }
        return result;
    }
    /**
     * Needs at least one '-' or '#' before the first digit and returns the digit run after it. A
     * letter or space anywhere gives null, and a second special char after digits ends the run
     * early, e.g. "-#12#3" gives "12".
     */
    private static String numberStartWithSpecialChar(String number){
        String result=null;
        StringBuilder sb=new StringBuilder();
                boolean haveSpcialChar=false;
                if(number != null&&number.length()>0) {
                    for (char c : number.toCharArray()) {
                        boolean isDigit=Character.isDigit(c);
                        boolean isSpecialChar=isSpecialChar(c);
                        if(isDigit){
                            if(!haveSpcialChar){
                                return result;
                            }else{
                                sb.append(c);
                            }
                        }else if(isSpecialChar){
                            // Special chars before any digit are skipped, so "-#12" still collects
                            // "12".
                            if(sb.length()>0){
                                return sb.toString();
                            }
                            haveSpcialChar=true;
                        }else{
                            return result;
                        }
                    }
                }
                if(sb.length()>0){
                    result=sb.toString();
                }
                return result;
    }
       private static boolean isSpecialChar(char c){
           return c=='-'||c=='#';
       }
    /**
     * Chinese text keeps its last two characters and other text its first two; a single character
     * is returned unchanged.
     */
    private static String getBaseName(String name){
        if(TextUtils.isEmpty(name)){
            return "";
        }else if(name.length()==1){
            return name;
        }else{
            if(hasChinese(name)){
                return name.substring(name.length()-2);
            }else{
                return name.substring(0, 2);
            }
        }

    }
    /**
     * Keeps only letters and space characters, e.g. "Ann-Marie 2" becomes "AnnMarie ".
     */
    private static synchronized String stringFilter(String string) {
        if(TextUtils.isEmpty(string)){
            return "";
        }
        sFilterResult.setLength(0);
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if(Character.isLetter(c)||Character.isSpaceChar(c)){
                sFilterResult.append(c);
            }
        }
        return sFilterResult.toString();
    }
    /**
     * Returns the first run of ISO digits: non-digits before it are skipped and the first
     * non-digit after it stops the scan, e.g. "#20*12" gives "20".
     */
    private static synchronized String numberFilter(String string){
        if(TextUtils.isEmpty(string)){
            return "";
        }
        sFilterResult.setLength(0);
        for(int i=0;i<string.length();i++){
            char c=string.charAt(i);
            if(PhoneNumberUtils.isISODigit(c)){
                sFilterResult.append(c);
            }else{
                if(sFilterResult.length()>0){
                    break;
                }
            }
        }
        return sFilterResult.toString();
    }
    /**
     * Compares each character's Chinese-or-not status with that of the first character; any
     * difference counts as mixed.
     */
    private static boolean isMixName(String name){
        if(TextUtils.isEmpty(name)||name.length()==1){
            return false;
        }else{
            boolean first=hasChinese(name.substring(0, 1));
            for(int i=1;i<name.length();i++){
                boolean other=hasChinese(name.substring(i, i+1));
                if(first!=other){
                    return true;
                }
            }
            return false;
        }
    }
    /*在头像背景上绘制名字*/
    public void drawName(String string,Bitmap bitmap){
	  Paint textPaint;
        // Paints are created on the first call; their text size is overwritten below on every call
        // to match the target bitmap.
        initTextPaint();
        if(hasChinese(string)){
            textPaint=mTextPaint_Chinese;
        }else{
            textPaint=mTextPaint_English;
        }
	  // Scale relative to the background, e.g. a 96-pixel bitmap on a 192-pixel background gives
	  // 0.5, which halves the font size and the offsets.
	  float scale=(0.0f+bitmap.getWidth())/(getRoundBG().getWidth());
        textPaint.setTextSize(mDefaultFontSize*scale);
	  int bitmapWidth=bitmap.getWidth();
	  Rect rect = new Rect();
	  textPaint.getTextBounds(string, 0, string.length(), rect);
	  // The differences are halved in int arithmetic before the float conversion. With width 96
	  // and text bounds 40×30, offsetX is 28 and the baseline offsetY is 63, which roughly centres
	  // the glyphs vertically.
	  float offsetX=(bitmapWidth-rect.width())/2;
	  float offsetY=(rect.height()+bitmapWidth)/2;
	  if(hasChinese(string)){
	   offsetX-=mOffsetLeft*scale;
	   offsetY-=mOffsetTop*scale;
	  }
	  Rect rectSrc=new Rect(0,0,bitmapWidth,bitmapWidth);
	  Canvas mCanvas=new Canvas(bitmap);
	  // The background is stretched onto the top-left square of side bitmapWidth before the text
	  // is drawn over it.
	  mCanvas.drawBitmap(getRoundBG(), null, rectSrc, textPaint);
        mCanvas.drawText(string, offsetX, offsetY, textPaint);
    }
    /**
     * synchronized so that concurrent first calls do not create the paints twice; the fonts are
     * loaded from the app assets by file name.
     */
    private synchronized void initTextPaint(){
        if(mTextPaint_Chinese==null||mTextPaint_English==null){
               AssetManager mgr=mContext.getAssets();//得到AssetManager
               Typeface tfChinese=Typeface.createFromAsset(mgr, FONT_CHINESE_NAME);
               Typeface tfEnglist=Typeface.createFromAsset(mgr, FONT_ENGLIST_NAME);
               int mFontSize=mContext.getResources().getDimensionPixelSize(R.dimen.name_avatar_font_size);
               mTextPaint_Chinese = new Paint();
               mTextPaint_Chinese.setColor(Color.WHITE);
               mTextPaint_Chinese.setTypeface(tfChinese);//设置字体  
               mTextPaint_Chinese.setAntiAlias(true);
                 mTextPaint_Chinese.setTextSize(mFontSize);
                 mTextPaint_English = new Paint();
                 mTextPaint_English.setColor(Color.WHITE);
                 mTextPaint_English.setTypeface(tfEnglist);//设置字体  
                 mTextPaint_English.setAntiAlias(true);
                 mTextPaint_English.setTextSize(mFontSize);
        }

    }
    public static Bitmap getCircleBitmap(Bitmap bitmap,boolean recycleInBitmap) {
        int mwidth=bitmap.getWidth();
           // The output is a square sized from the input's width only. The input is drawn unscaled
           // at its own size, so any part below that square is cut off.
           Bitmap output=Bitmap.createBitmap(mwidth, mwidth, Bitmap.Config.ARGB_8888);  
           Canvas mCanvas=new Canvas(output);
           Paint paint=new Paint();
           Rect rect= new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
           paint.setAntiAlias(true);
           paint.setColor(0xFF424242);
           mCanvas.drawCircle(mwidth/2, mwidth/2, mwidth/2, paint);
           // SRC_IN keeps the input's pixels only where the circle was drawn, and its alpha makes
           // the corners transparent.
           paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
           mCanvas.drawBitmap(bitmap, rect, rect, paint);
           // Callers of the one-argument overload must not use the input bitmap afterwards.
           if(recycleInBitmap)
			bitmap.recycle();
           return output;
    }
    public static Bitmap getCircleBitmap(Bitmap bitmap){
	   return getCircleBitmap(bitmap,true);
    }
    /**
     * A BitmapDrawable is first set to the display density so that its intrinsic size matches
     * screen pixels. The bitmap format is RGB_565 only when the drawable reports itself opaque,
     * otherwise ARGB_8888.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bd.setTargetDensity(context.getResources().getDisplayMetrics());
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap b = Bitmap.createBitmap(w, h,
                drawable.getOpacity() != PixelFormat.OPAQUE
                    ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        return b;
    }
    /**
     * Lazily decodes the background once; synchronized so that concurrent callers share one
     * decoded bitmap.
     */
    private synchronized Bitmap getRoundBG(){
	  if(mRoundBG==null){
	  	mRoundBG=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.roundphotobg);
	  }
	  return mRoundBG;
    }
    /**
     * Treats null, empty or the text of the missing_name string resource as having no usable name.
     */
    public static boolean isDefaultName(Context mContext,String name){
	return TextUtils.isEmpty(name)||mContext.getString(R.string.missing_name).equals(name);
    }
    public static boolean hasChinese(String content){//检查字符串中是否包含汉字
		boolean result = false;
		if (!TextUtils.isEmpty(content)) {
			// Matches any single character in this range, so one such character anywhere makes the
			// result true.
			String regEx = "[\u4e00-\u9fa5]";
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(content);
			result= matcher.find();
		}
		return result;
	}
	private static String extractAddrSpec(String address) {
		final Matcher match = NAME_ADDR_EMAIL_PATTERN.matcher(address);
		// Returns the input unchanged when it is not in the name-plus-angle-bracket form.
		return match.matches() ? match.group(2) : address;
	}
	private static boolean isEmailAddress(String address) {
		boolean result=false;
		if(TextUtils.isEmpty(address)){
			return false;
		}
	    // Validates only the extracted address, so a display-form input counts as email when its
	    // bracketed part does.
	    String s = extractAddrSpec(address);
		final Matcher m = Patterns.EMAIL_ADDRESS.matcher(s);
		result= m.matches();
		return result;
	}
	private static boolean isPhoneNumber(final String number) {
		if(TextUtils.isEmpty(number)){
			return false;
		}
		final Matcher matcher = Patterns.PHONE.matcher(number);
		return matcher.matches();
	}
    /*   
    * sdcard中讲Drawable 对象生成图片
    */  
    public static void saveDrawableToSD(Drawable drawable,String name) {  
	// The cast requires a BitmapDrawable; other drawable types throw ClassCastException here.
	BitmapDrawable bd = (BitmapDrawable) drawable;
	Bitmap bm = bd.getBitmap();
	saveBitmapToSD(bm,name);
    }
    /**
     * Writes the bitmap as a PNG file named after name in a fixed directory, creating that
     * directory if it is absent. A null bitmap writes nothing.
     */
    public static void saveBitmapToSD(Bitmap bitmap,String name) {  
        if (bitmap != null) {  
        	String SDCardRoot = "/sdcard/avatar/";
			File dir = new File(SDCardRoot);
			if (!dir.exists()) {
				dir.mkdir();
			}
            File file = new File(SDCardRoot + name + ".png"); 
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
            FileOutputStream fOut = null;
            // Write and flush failures are only logged or printed, not thrown, and the stream is
            // closed in finally whenever it was opened.
            try {  
                fOut = new FileOutputStream(file);  
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();  
            } catch (FileNotFoundException e) {  
                e.printStackTrace();  
            } catch (IOException e) {
				Log.d(TAG,"Exception when fOut.flush:"+e);
			} finally{
				if (fOut!=null) {
					try {
						fOut.close();
					} catch (IOException e) {
						Log.d(TAG,"Exception when fOut.close:"+e);
					}
				}
			}
        }  
    } 
}
