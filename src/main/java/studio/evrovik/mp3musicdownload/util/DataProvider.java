package studio.evrovik.mp3musicdownload.util;

/**
 * One promo photo of the "more apps" feed: its Flickr farm, id, server id and secret, the package
 * and app name taken from its title, and the icon url built from them.
 */
public class DataProvider {
    private String farm;
    private String id;
    private String serverid;
    private String secret;
    private String packagename;
    private String appname;
    private String url;

    public String getfarm() {
        return farm;
    }

    public void setfarm(String farm) {
        this.farm = farm;
    }

    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getserverid() {
        return serverid;
    }

    public void setserverid(String serverid) {
        this.serverid = serverid;
    }

    public String getsecret() {
        return secret;
    }

    public void setsecret(String secret) {
        this.secret = secret;
    }

    public void setpackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getappname() {
        return appname;
    }

    public void setappname(String appname) {
        this.appname = appname;
    }

    public String geturl() {
        return url;
    }

    public void seturl(String url) {
        this.url = url;
    }
}
