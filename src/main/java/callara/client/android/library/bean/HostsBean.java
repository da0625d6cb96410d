/*
 * Holds one host string for each service area: device, session, static map, store, business, news,
 * upload, web and shop.
 */
package callara.client.android.library.bean;

public class HostsBean {

    public String device;
    public String session;
    public String staticmap;
    public String store;
    public String business;
    public String news;
    public String upload;
    public String web;
    public String shop;


}
