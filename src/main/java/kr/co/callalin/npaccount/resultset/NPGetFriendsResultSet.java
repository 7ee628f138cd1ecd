package kr.co.callalin.npaccount.resultset;

import java.util.List;

/**
 * friends: members the user knows at the sign-in service; invites: those to invite.
 */
public class NPGetFriendsResultSet extends NPClassInfo {
	public List<NPUserInfo> friends;
	public List<NPUserInfo> invites;
}
