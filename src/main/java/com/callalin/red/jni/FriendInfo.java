/*
 * Plain holder for one friend's id, name, picture URL and npsn.
 */
package com.callalin.red.jni;

class FriendInfo {
	public String id;
    public String name;
    public String pictureUrl;
    public long   npsn;
}
