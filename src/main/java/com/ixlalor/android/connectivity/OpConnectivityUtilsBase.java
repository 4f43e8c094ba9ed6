/*
 * Maps a hardware address's OUI prefix to a manufacturer name using a JSON table on the vendor
 * partition. The first character of the normalized prefix picks the file. The method then scans
 * that file's "ieee_oui" array for an entry whose "addr" equals the prefix and returns its "manu"
 * value. It returns "" for empty input and "Unknow" for any failure or when no entry matches.
 */
package com.ixlalor.android.connectivity;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpConnectivityUtilsBase implements IOpConnectivityUtils{
    private static final String TAG = "OpConnectivityUtilsBase";
    private static final boolean DEBUG = true;

    /**
     * Looks up the manufacturer name for the given OUI in the vendor IEEE OUI table.
     * @param oui
     */
    public String ouiToString(String oui){
        // A null oui does not match here. The following `replaceAll` then throws, and the catch
        // returns "Unknow".
        if("".equals(oui)){
            return "";
        }
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();

        // Returned unchanged on every error path and when no entry matches.
        String result = "Unknow";
        String fpath ="";
        String ouiPrefix = "000000";

        try{
            // Example: "a4:5e:60:11:22:33" becomes "A45E60". A shorter input such as "a4:5e"
            // leaves four characters, so `substring` throws and the method returns "Unknow".
            ouiPrefix = oui.replaceAll(":", "").substring(0, 6).toUpperCase();
            // For the prefix "A45E60" this gives ieee_oui_A0.json.
            fpath = "/vendor/etc/oui/ieee_oui_" + ouiPrefix.substring(0, 1) + "0.json";
        }catch (Exception e){
            Log.e(TAG, "ouiToString: Can't convert the oui: "+ oui);
            Log.e(TAG, e.getMessage());
            return result;
        }
        if(DEBUG) Log.d(TAG, "Open "+fpath);

        try {
            File file = new File(fpath);
            if(!file.exists()){
                Log.w(TAG, "The file is not exist: "+fpath);
                return result;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

            String line;
            // Lines are joined without newlines, and the JSON parser does not need whitespace
            // between tokens.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            return result;
        }catch (IOException e) {
            e.printStackTrace();
            return result;
        }finally {
            // Closes the reader on every path, including the early return for a missing file.
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        JSONArray entries;
        JSONObject entry;
        try {
            JSONObject root = new JSONObject(stringBuilder.toString());
            entries = root.getJSONArray("ieee_oui");
            for (int i = 0; i < entries.length(); i++) {
                if (entries.get(i) == null){
                    continue;
                }else {
                    entry = (JSONObject) entries.get(i);
                    if (entry.isNull("addr")) {
                        continue;
                    } else {
                        String address = entry.getString("addr");
                        // The comparison is exact and case-sensitive against the uppercased
                        // prefix, so only an entry with the same six uppercase characters matches.
                        if (!address.equals(ouiPrefix)) {
                            continue;
                        } else {
                            result = entry.getString("manu");
                            // The first matching entry wins, and later duplicates are never read.
                            break;
                        }
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return result;
    }
}
