/*
 * Turns a contact's display string into a small circular avatar. getContactPhotoName reduces a
 * name, email address or phone number to at most two upper-case characters. drawName paints them
 * in white over a scaled copy of a round background resource, choosing a Han or Latin typeface,
 * and getCircleBitmap masks the result to a circle. One shared instance, built from the
 * application context, lazily caches the background, a default contact circle and the two text
 * paints behind synchronized accessors. Static helpers also convert drawables to bitmaps and write
 * bitmaps as PNG files under /sdcard/avatar.
 */
package smartisan.util;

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

import smartisan.widget.R;

public class NameAvatarController {

    /**
     * Lazily creates the single instance under the class lock. The context passed on later calls
     * is ignored.
     */
    public static NameAvatarController getInstances(Context context) {
        synchronized (NameAvatarController.class) {
            if (null == mAvatarTextPaintLoader) {
                mAvatarTextPaintLoader = new NameAvatarController(
                        context.getApplicationContext());
            }

            return mAvatarTextPaintLoader;
        }
    }

    private static final String TAG = "NameAvatarController";

    private static NameAvatarController mAvatarTextPaintLoader;

    private Context mContext = null;

    private static String FONT_CHINESE_NAME = "FZCCHK.TTF";

    private static String FONT_ENGLIST_NAME = "Gotham-Ultra.otf";

    /**
     * Text size in pixels for an avatar as wide as the round background. drawName scales it to the
     * target width.
     */
    private float mDefaultFontSize;

    /**
     * Pixel shift applied only to Han text, scaled like the font size and subtracted from the text
     * position.
     */
    private int mOffsetTop = 0;

    private int mOffsetLeft = 0;

    private Paint mTextPaint_Chinese;

    private Paint mTextPaint_English;

    /**
     * Decoded once and used both as the drawing template and as the width reference for scaling.
     * It is never drawn on directly.
     */
    private Bitmap mRoundBG = null;

    private Bitmap mDefaultCircleContactBitmap = null;

    /**
     * Shared by stringFilter and numberFilter, which are static synchronized, so each holds the
     * class lock while clearing and filling it. The String returned by toString stays valid after
     * the next call.
     */
    private static StringBuilder sFilterResult = new StringBuilder();

    private NameAvatarController(Context context) {
        mContext = context.getApplicationContext();
        mOffsetTop = mContext.getResources().getDimensionPixelSize(
                R.dimen.name_avatar_font_offset_top);
        mOffsetLeft = mContext.getResources().getDimensionPixelSize(
                R.dimen.name_avatar_font_offset_left);
        mDefaultFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.name_avatar_font_size);
    }

    /**
     * Drops the cached background and default circle so that the next getter call rebuilds them
     * from resources.
     */
    public void reInitRoundBG() {
        if (mRoundBG != null) {
            mRoundBG.recycle();
            mRoundBG = null;
        }

        if (mDefaultCircleContactBitmap != null) {
            mDefaultCircleContactBitmap = null;
        }
    }

    /**
     * Builds the default circle once from the contact_picture drawable. The intermediate full-size
     * bitmap is recycled inside getCircleBitmap.
     */
    public synchronized Bitmap getDefaultCircleContactBitmap(){
        if (mDefaultCircleContactBitmap == null){
            mDefaultCircleContactBitmap = getCircleBitmap(drawableToBitmap(mContext, mContext
                    .getResources().getDrawable(R.drawable.contact_picture)));
        }

        return mDefaultCircleContactBitmap;
    }

    /**
     * get avatar from name or contact
     * 
     * @param name
     *            name, email address or phone number to build the avatar from
     * @param fallbackToDefaultIcon
     *            if return default or not
     * @return avatar bitmap
     */
    public Bitmap getAvatarBitmapFromName(Context context, String name, boolean fallbackToDefaultIcon) {
        String avatarName = getContactPhotoName(context, name);
        // Reached for empty input, the missing-name string, or any input that getContactPhotoName
        // reduces to an empty string.
        if (isDefaultName(context, avatarName)) {
            if (fallbackToDefaultIcon)
                return getDefaultCircleContactBitmap();
            return null;
        }
        Bitmap roundBG = getRoundBG();
        // A mutable copy leaves the cached template unchanged. getCircleBitmap then recycles this
        // copy.
        Bitmap bitmap = roundBG.copy(roundBG.getConfig(), true);
        drawName(avatarName, bitmap);
       return getCircleBitmap(bitmap);
    }

    public void drawName(String name, Bitmap avatarBg) {
        initTextPaint();
        Paint textPaint;
        if (hasChinese(name)) {
            textPaint = mTextPaint_Chinese;
        } else {
            textPaint = mTextPaint_English;
        }

        // Ratio of the target width to the template width. A 200 px target over a 100 px template
        // gives 2, doubling the font size and the Han offsets. This resets the shared paint's size
        // on every call.
        float scale = (avatarBg.getWidth() + 0.0f) / getRoundBG().getWidth();
        textPaint.setTextSize(mDefaultFontSize * scale);
        int size = avatarBg.getWidth();

        Rect textRect = new Rect();
        textPaint.getTextBounds(name, 0, name.length(), textRect);

        // The integer division happens before conversion, so with size 101 and text width 40 the
        // left edge is 30, not 30.5.
        float fontX = (size - textRect.width()) / 2;

        // use the text bounds height for vertical center
        float fontY = (size + textRect.height()) / 2;

        // Han glyphs get an extra shift left and up by the configured offsets.
        if (hasChinese(name)) {
            fontX -= mOffsetLeft * scale;
            fontY -= mOffsetTop * scale;
        }

        Rect rectSrc = new Rect(0, 0, size, size);

        Canvas canvasTemp = new Canvas(avatarBg);

        // The template is stretched over the whole target first, so the text lands on a fresh
        // background even if avatarBg already held content.
        canvasTemp.drawBitmap(getRoundBG(), null, rectSrc, textPaint);
        canvasTemp.drawText(name, fontX, fontY, textPaint);
    }

    /**
     * Creates both paints on first use only, loading the typefaces from assets. The size set here
     * is replaced by drawName before any drawing.
     */
    private synchronized void initTextPaint() {
        if (mTextPaint_Chinese != null && mTextPaint_English != null) {
            return;
        }

        AssetManager mgr = mContext.getAssets();

        Typeface chinese = Typeface.createFromAsset(mgr, FONT_CHINESE_NAME);
        Typeface english = Typeface.createFromAsset(mgr, FONT_ENGLIST_NAME);
        int fontSize = mContext.getResources().getDimensionPixelSize(
                R.dimen.name_avatar_font_size);

        mTextPaint_Chinese = new Paint();
        mTextPaint_Chinese.setColor(Color.WHITE);
        mTextPaint_Chinese.setTypeface(chinese);
        mTextPaint_Chinese.setAntiAlias(true);
        mTextPaint_Chinese.setTextSize(fontSize);

        mTextPaint_English = new Paint();
        mTextPaint_English.setColor(Color.WHITE);
        mTextPaint_English.setTypeface(english);
        mTextPaint_English.setAntiAlias(true);
        mTextPaint_English.setTextSize(fontSize);
    }

    public static Bitmap getCircleBitmap(Bitmap bmp, boolean recycle) {
        int width = bmp.getWidth();
        // The output is a square as wide as the input, so an input taller than wide is cut off
        // below that width.
        Bitmap circleBmp = Bitmap
                .createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBmp);

        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

        paint.setAntiAlias(true);
        paint.setColor(0xff424242);
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);

        // SRC_IN keeps input pixels only where the opaque circle was drawn, so the corners become
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);

        // When true the input is freed, so callers must not use bmp afterwards. The one-argument
        // overload always passes true.
        if (recycle) {
            bmp.recycle();
        }

        return circleBmp;
    }

    public static Bitmap getCircleBitmap(Bitmap bmp) {
        return getCircleBitmap(bmp, true);
    }

    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        // Matching the display density makes a BitmapDrawable report its intrinsic size in screen
        // pixels.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bd.setTargetDensity(context.getResources().getDisplayMetrics());
        }
        // 取drawable的长宽
        int width = drawable.getIntrinsicWidth();
        // A drawable with no intrinsic size reports -1, which Bitmap.createBitmap rejects with
        // IllegalArgumentException.
        int height = drawable.getIntrinsicHeight();
        // 取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // 建立对应bitmap的画布
        Canvas canvas = new Canvas(bitmap);
        // Without this, the drawable would paint into whatever bounds it already had rather than
        // the new bitmap's full area.
        drawable.setBounds(0, 0, width, height);
        // 把drawable内容画到画布中
        drawable.draw(canvas);
        return bitmap;

    }

    private synchronized Bitmap getRoundBG() {
        if (null == mRoundBG) {
            mRoundBG = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.roundphotobg);
        }

        return mRoundBG;
    }

    /**
     * Get the name as displayed in a contact photo. Chinese name will take the
     * last 2 characters, other names will take the initials of the first 2 words
     * 
     * @param name
     * @return the name, or the empty string
     */
    public static String getContactPhotoName(Context context, String name) {
        // An empty result is treated by callers as meaning no avatar text.
        if (isDefaultName(context,name)) {
            return "";
        }

        String photoName = "";

        // Branches are tried in order and the first match wins. An email, including one inside
        // "Name <address>", takes the first two characters of the part before @, so a local part
        // bob gives BO.
        if (isEmailAddress(name)) {
            photoName = extractAddrSpec(name);
            photoName = photoName.substring(0, photoName.indexOf("@"));
            photoName = getBaseName(photoName);
        } else if (isPhoneNumber(name)) {
            // Spaces and dashes are removed and a leading + is dropped, then the first two digits
            // are kept, so +1 23 45 gives 12.
            String phone = name.replace(" ", "").replace("-", "");
            if (phone.startsWith("+") && phone.length() > 1) {
                phone = phone.substring(1);
            }
            photoName = getBaseName(phone);
        }else if(isPhoneNumberWithWildWaitChar(name)){
            // Strings made only of dial characters, dashes and spaces keep the first two digits of
            // their first digit run, so 12;34 gives 12.
            name = name.replace(" ", "").replace("-", "");                
            photoName = getBaseName(numberFilter(name));
        } else if(onlyOneOrTwoNumber(name)){
            // One or two ASCII digits are returned as they are, skipping the upper-casing and the
            // mix check below.
            return name;
        } else {
            String numberStartWithSpecialChar = numberStartWithSpecialChar(name);
            if(numberStartWithSpecialChar != null){
                photoName = getBaseName(numberStartWithSpecialChar);
            } else {
                // Only letters and space characters survive, so digits and punctuation are
                // dropped. A name with no letters yields "".
                photoName = stringFilter(name);
                if(TextUtils.isEmpty(photoName)){
                    return "";
                }
                // Any Han character makes the name keep its last two characters after spaces are
                // removed, so a three-character Han name keeps its final two.
                if (hasChinese(photoName)) {
                    photoName = photoName.replace(" ", "");
                    photoName = getBaseName(photoName);
                } else {
                    // Other names split on plain spaces, and empty pieces from repeated spaces are
                    // skipped. One word keeps its first two letters (alice gives AL). Two or more
                    // words give the initials of the first two (mary ann lee gives MA).
                    String[] nameArray = photoName.split(" ");
                    ArrayList<String> nameList = new ArrayList<String>();
                    nameList.clear();

                    for (String nameString : nameArray) {
                        if (!TextUtils.isEmpty(nameString)) {
                            nameList.add(nameString);
                        }
                    }

                    if(nameList.size() != 0){
                        if(nameList.size() == 1){
                            photoName = getBaseName(nameList.get(0));
                        } else{
                            photoName = nameList.get(0).substring(0, 1)
                                    + nameList.get(1).substring(0, 1);
                        }                        
                    }
                }
            }
        }
        photoName = photoName.toUpperCase();
        // A result mixing Han and non-Han characters keeps only its last character, so a Han
        // character followed by B gives B.
        return isMixName(photoName) ? photoName.substring(photoName.length() - 1,
                photoName.length()) : photoName;
    }

    /**
     * Whether every character is a phone number non-separator, '-' or ' '.
     * 
     */
    private static boolean isPhoneNumberWithWildWaitChar(
            String number) {
        // Null or empty input also returns true, but the only caller reaches this with non-empty
        // text.
        if (number != null && number.length() > 0) {
            char[] splitStr = number.toCharArray();
            for (char c : splitStr) {
                if ((!PhoneNumberUtils.isNonSeparator(c)) && c!= '-' && c!= ' ' ) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    private static boolean onlyOneOrTwoNumber(String name) {
        if (name != null && name.length() <= 2 && name.length() > 0) {
            char[] nameArray = name.toCharArray();
            for (char tmpChar : nameArray) {
                boolean isNumber = false;
                if (tmpChar >= '0' && tmpChar <= '9') {
                    isNumber = true;
                }
                if (!isNumber) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private static boolean isSpecialChar(char c) {
        return (c == '-' || c == '#');
    }

    /**
     * Returns the digits after one or more leading - or # signs, so #12-3 gives 12 and --7 gives
     * 7. It returns null when a digit comes before any sign, when any other character appears
     * before the scan stops, or when no digit follows.
     */
    private static String numberStartWithSpecialChar(String name) {
        String result = null;
        StringBuilder buider = new StringBuilder();
        if (name != null && name.length() > 0) {
            char[] splitString = name.toCharArray();
            boolean haveSpecialChar = false;
            for (char tmpChar : splitString) {
                if (Character.isDigit(tmpChar)) {
                    if (haveSpecialChar == false) {
                        return null;
                    }
                    buider.append(tmpChar);
                } else if (isSpecialChar(tmpChar)) {
                    // A sign after the digits ends the scan, so any later characters are ignored.
                    if (buider.length() > 0) {
                        break;
                    }
                    haveSpecialChar = true;
                } else {
                    return null;
                }
            }
        }
        if (buider.length() > 0) {
            result = buider.toString();
        }
        return result;
    }

    /**
     * A single character is kept as is. A string containing any Han character keeps its last two
     * characters, and others keep their first two, so alice gives al.
     */
    private static String getBaseName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (name.length() == 1) {
            return name;
        }
        if (hasChinese(name)) {
            return name.substring(name.length() - 2);
        } else {
            return name.substring(0, 2);
        }
    }

    // keep only letters and spaces
    private synchronized static String stringFilter(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
    
        sFilterResult.setLength(0);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Character.isLetter also accepts Han characters, so Chinese names pass through, while
            // Bob2 becomes Bob.
            if (Character.isLetter(c) || Character.isSpaceChar(c)) {
                sFilterResult.append(c);
            }
        }
        return sFilterResult.toString();
    }

    // keep the first run of digits
    private synchronized static String numberFilter(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        sFilterResult.setLength(0);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Leading non-digits are skipped, and the first non-digit after a digit ends the scan,
            // so ;12;34 gives 12.
            if (PhoneNumberUtils.isISODigit(c)) {
                sFilterResult.append(c);
            }else if(sFilterResult.length() > 0){
                break;
            }
        }
        return sFilterResult.toString();
    }

    // determine whether the string mixes Chinese and non-Chinese characters
    private static boolean isMixName(String str) {

        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (str.length() == 1) {
            return false;
        }
        // Each character's Han status is compared with the first character's. AB and two Han
        // characters are not mixed, but A followed by a Han character is.
        boolean isFirstCharChinese = hasChinese(str.substring(0, 1));
        boolean isOtherChinese;
        for (int i = 1; i < str.length(); i++) {
            isOtherChinese = hasChinese(str.substring(i, i + 1));
            if (isFirstCharChinese != isOtherChinese) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for null, for empty, or for exactly the localized missing-name string.
     */
    public static boolean isDefaultName(Context context, String name) {
        if (TextUtils.isEmpty(name) || context.getString(R.string.missing_name).equals(name)) {
            return true;
        } 
        return false;
    }

    public static boolean hasChinese(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        // Matches any single character from U+4E00 to U+9FA5 anywhere in the string. The pattern
        // is compiled on every call.
        String regex = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(s);
        if (matcher.find()) {
            return true;
        }

        return false;
    }

    /**
     * Group 1 is a quoted or bracket-free display name, and group 2 is the text inside the angle
     * brackets. Whitespace around either part is allowed.
     */
    private static final Pattern NAME_ADDR_EMAIL_PATTERN = Pattern
            .compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

    /**
     * Given address which can be formated as "name<address>", "name" or
     * "address", return the address, or the input string if the input string is
     * neither formated like "name<address>" nor like an email address.
     */
    private static String extractAddrSpec(String address) {
        Matcher match = NAME_ADDR_EMAIL_PATTERN.matcher(address);

        if (match.matches()) {
            return match.group(2);
        }
        return address;
    }

    private static boolean isEmailAddress(String address) {
        if (TextUtils.isEmpty(address)) {
        return false;
        }

        // Checks the bracketed part when the input has the Name <address> form, otherwise the
        // whole string.
        String s = extractAddrSpec(address);
        Matcher match = Patterns.EMAIL_ADDRESS.matcher(s);

        return match.matches();
    }

    /**
     * A whole-string match against the Android phone pattern, so any extra text such as letters
     * makes it false.
     */
    private static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
        return false;
        }
        
        Matcher match = Patterns.PHONE.matcher(number);
        return match.matches();
    }


    public static void saveDrawableToSD(Drawable drawable, String path) {
        // Input that is not a BitmapDrawable fails this cast with ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bm = bd.getBitmap();
        saveBitmapToSD(bm, path);
    }

    public static void saveBitmapToSD(Bitmap bm, String path) {
        if (bm == null) {
            return;
        }
        FileOutputStream fOut = null;
        // Only the avatar directory itself is created, not any missing parents. If it cannot be
        // made, opening the stream fails and the exception is printed rather than thrown.
        File parent = new File("/sdcard/avatar/");
        if (!parent.exists()) {
            parent.mkdir();
        }
        // The file name is path plus .png, so an existing file of that name is overwritten.
        File f = new File("/sdcard/avatar/" + path + ".png");
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 has no effect. IO failures are logged and
            // never reach the caller.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "Exception when fOut.flush:" + e);
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "Exception when fOut.close:" + e);
            }
        }
    }
}
