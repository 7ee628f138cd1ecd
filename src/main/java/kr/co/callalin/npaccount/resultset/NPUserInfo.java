package kr.co.callalin.npaccount.resultset;

/**
 * A member or friend: subID is its id at its sign-in service, memType its login type.
 */
public class NPUserInfo extends NPClassInfo {
	public long npsn;
	public String subID;
	public String name;
	public String pictureUrl;
	public int memType;
}
