package studio.evrovik.mp3musicdownload.moreapps;

/**
 * Element type of Apis.apps_list. Nothing reads or fills its fields, so it holds none.
 */
public class MoreHolder {
}
