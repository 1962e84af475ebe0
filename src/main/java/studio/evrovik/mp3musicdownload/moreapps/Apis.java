/*
 * Process-wide mutable static settings for the more-apps feature: service host, identifiers, API
 * key, a shared list of MoreHolder entries and two link strings.
 */
package studio.evrovik.mp3musicdownload.moreapps;

import java.util.ArrayList;

public class Apis
{
    public static  String Host="http://moreapps.example/diversity/service/app_link/";
    public static  String GLOB_ID="YOUR_GLOB_ID";
    public static  String DEVICE_ID="";
    public static  String APIKEY="YOUR_API_KEY";
    public static ArrayList<MoreHolder> apps_list=new ArrayList<>();
    public static String PRIVACY_POLICY="";
    public static String MORE_APPS="";
}
