/*
 * Shared helpers for downloads, hashing and data points. A download's body is streamed into a file
 * at the root of external storage, and the helper returns its path. A string can be hashed to hex
 * with SHA-256. Lists of xlink data points are trimmed of out-of-range indexes and then formatted
 * into readable log text. That text uses a per-product name table for purifier or humidifier
 * devices, plus a type-aware rendering of each value. The receiving listener calls filterInvalidDP
 * before dumpDPInfo, so the name tables are indexed only with 0 to 47.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import android.content.Context;
import android.os.Environment;

import cn.aldevia.sdk.core.error.XLinkErrorCodes;
import cn.aldevia.sdk.core.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.model.XDevice;

import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierConstant;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierConstantV2;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import okhttp3.ResponseBody;

public class Utils {

    /**
     * Save the stream to external storage
     * @param body
     * @return file of path name
     */
    public static String writeResponseBodyToDisk(Context context, ResponseBody body, String fileName) {
        // Returns null when the body has no content type or any read, write or close fails.
        // Otherwise it returns the absolute path of the written file. For example, fileName
        // "avatar" with content type image/png gives the external-storage root plus "/avatar.png".
        try {
            if (body.contentType() == null) {
                return null;
            }
            // The file extension is taken from the MIME subtype, so any earlier file with the same
            // name and type is overwritten.
            String type = body.contentType().subtype();
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + fileName + "." + type);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];

                // OkHttp gives -1 when the length is unknown; the value only feeds the progress
                // log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                // Copies 4096 bytes at a time until read returns -1 at end of stream, adding each
                // chunk's count to the running total.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    LogUtil.d("file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return file.toString();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            LogUtil.e("writeResponseBodyToDisk e:" + e);
            return null;
        }
    }

    /**
     * Digests the string's bytes with SHA-256 and hex-encodes the 32-byte result through NumUtil.
     * It returns null only when the platform lacks SHA-256, and a null input throws
     * NullPointerException.
     */
    public static String shaEncrypt(String sourceString) {

        // getBytes uses the platform default charset, so the same text hashes the same only where
        // that charset matches.
        byte[] text = sourceString.getBytes();

        byte[] target = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(text);
            target = md.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return NumUtil.bytesToHexString(target);
    }

    /**
     * Convert the error code to string
     * @param errorCode XLinkErrorCodes
     * @return error code for string
     */
    public static String convertXErrorToString(XLinkErrorCodes errorCode) {
        // Gives the enum constant's toString text.
        return errorCode.toString();
    }

    /**
     * 过滤无效的dp点
     * @param list dp点列表
     */
    public static void filterInvalidDP(List<XLinkDataPoint> list) {
        // A null list is left alone, and the list is changed in place.
        if (list != null) {
            int size = list.size();
            // Walking from the end means removing an entry never shifts an entry still to be
            // visited. With indexes [3, 60, 70], position 2 goes first, then position 1, and [3]
            // remains.
            for (int index = size - 1; index >= 0; index--) {
                XLinkDataPoint dataPoint = list.get(index);
                int dataPointIndex = dataPoint.getIndex();
                // Only data point indexes 0 to 0x2f (47) inclusive are kept.
                if (dataPointIndex < 0 || dataPointIndex > 0x2f) {
                    LogUtil.e("**********************************");
                    LogUtil.e(String.format("*DP index out of range, the value is : %s *", dataPointIndex));
                    LogUtil.e("**********************************");
                    list.remove(index);
                }

            }
        }
    }

    /**
     * Formats one line per data point, using the purifier or humidifier name table chosen by the
     * device's product id. Points of other products add nothing. The list must be non-null. An
     * index missing from the name table is rethrown with the text built so far and the raw point.
     */
    public static String dumpDPInfo(XDevice xDevice, List<XLinkDataPoint> list) {
        StringBuilder dumpInfo = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            XLinkDataPoint dp = list.get(i);
            try {
                if (ChxUtils.isA3XX(xDevice.getProductId())) {
                    dumpInfo.append(String.format("%s;\n", getPurifierDPInfo(dp)));
                } else if (ChxUtils.isH3XX(xDevice.getProductId())) {
                    dumpInfo.append(String.format("%s;\n", getHumidifierDPInfo(dp)));
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtil.e("dumpDPInfo ArrayIndexOutOfBoundsException e:" + e);
                throw new ArrayIndexOutOfBoundsException("dumpInfo:" + dumpInfo.toString() + ";\n error dp:" + getNativeDPInfoFormat(dp));
            }
        }
        return dumpInfo.toString();
    }

    /**
     * The index goes straight into DP_STRING, so an index beyond that table throws
     * ArrayIndexOutOfBoundsException, which dumpDPInfo catches.
     */
    public static String getPurifierDPInfo(XLinkDataPoint dp) {
        return String.format("dp index: %s (%s); type: %s; value: %s",
                dp.getIndex(), AirPurifierConstantV2.DP_STRING[dp.getIndex()], dp.getType(), getDPVale(dp));
    }

    public static String getHumidifierDPInfo(XLinkDataPoint dp) {
        return String.format("dp index: %s (%s); type: %s; value: %s",
                dp.getIndex(), HumidifierConstant.DP_STRING[dp.getIndex()], dp.getType(), getDPVale(dp));
    }

    public static String getNativeDPInfoFormat(XLinkDataPoint dp) {
        return dp.toString();
    }

    /**
     * Turns a point's value into text according to its declared type. A null point gives "".
     * USHORT, ULONG and UINT values get their type name as a prefix, and byte arrays become hex. A
     * type not listed leaves "". A value whose class does not match its type, such as a BYTE point
     * holding an Integer, fails the cast and returns an error text instead of throwing.
     */
    public static String getDPVale(XLinkDataPoint dp) {
        if (dp == null) {
            return "";
        }
        String value = "";
        try {
            Object dpValue = dp.getValue();
            switch (dp.getType()) {
                case BYTE:
                    value = Byte.toString((Byte) dpValue);
                    break;
                case USHORT:
                    value = "USHORT " + dpValue.toString();
                    break;
                case STRING:
                    value = String.valueOf(dpValue);
                    break;
                case ULONG:
                    value = "ULONG " + dpValue.toString();
                    break;
                case DOUBLE:
                    value = String.valueOf((Double) dpValue);
                    break;
                case BYTE_ARRAY:
                    value = NumUtil.bytesToHexString((byte[]) dpValue);
                    break;
                case FLOAT:
                    value = String.valueOf((Float) dpValue);
                    break;
                case INT:
                    value = String.valueOf(dpValue);
                    break;
                case UINT:
                    value = "UINT " + dpValue.toString();
                    break;
                case BOOL:
                    value = String.valueOf(dpValue);
                    break;
                case SHORT:
                    value = Short.toString((Short) dpValue);
                    break;
                case LONG:
                    value = Long.toString((Long) dpValue);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            value = "getDPVale exception e:" + e;
        }
        return value;
    }
}
