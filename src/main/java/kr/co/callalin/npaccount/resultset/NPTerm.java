package kr.co.callalin.npaccount.resultset;

/**
 * One term of service; isAgree is 1 once the user checked it.
 */
public class NPTerm extends NPClassInfo {
	public int termID;
	public String title;
	public String contents;
	public int isAgree;
}
