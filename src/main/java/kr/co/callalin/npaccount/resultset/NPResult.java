package kr.co.callalin.npaccount.resultset;

/**
 * NPResult는 네트워크 요청에 대한 결과를 전송하기 위한 기본 Class입니다.<br>
 * 멤버 변수 중 requestTag는 네트워크 요청에 대한 응답이 도착했을 때, 응답이 어떤 요청에 대한 응답인지를 구분하기 위한 용도로 사용됩니다.<br>
 * Tag에 대한 정의는 NPRequestType Class를 참조하십시오.<br>
 * requestTag는 항상 이 값을 확인하여 결과를 처리하시기를 권장합니다.<br>
 * errorCode : 요청 처리 성공 여부를 나타냅니다. int errorCode가 0일 경우 요청 처리에 성공하였음을 나타냅니다.<br>
 * errorText : 에러 메시지(오류에 대한 설명)를 나타냅니다.<br>
 */
public class NPResult extends NPClassInfo {
    /**
     * Not set by any constructor here, so it stays 0 until the code delivering the result assigns
     * the tag of the request being answered.
     */
    public int requestTag;
    public int errorCode;
    public String errorText;
    public String errorDetail;

    public static final int CODE_NOT_REGISTERED_BANNER = 40001;  // npbanner가 client xml 에 등록되지 않음을 의미함.
    public static final int CODE_HAVENT_SHOW_BANNER = 40002;	// npbanner를 show 해야만 하는 method를 불렀으나, 아직 show 하지 않았음을 의미함.
    public static final int CODE_USER_CANCEL_LINK_GOOGLE_ACCOUNT = 40011;// 로그인후 계정 연결 안한 케이스
    public static final int CODE_NOT_LOGINED_NEXON_COM = 40012;
    public static final int CODE_FAILED_GET_GOOGLE_ACCOUNT = 40010;	// 계정 정보 얻어오기 실패

    public static final int CODE_INVALID_NETWORK = 10004; //사용 가능한 네트워크를 사용할 수 없음.
    public static final int CODE_FBLOGIN_FAIL = 30001; // 페이스북 로그인 실패.

    /**
     * errorCode 0 means success, so every failure constant must be nonzero. Facebook Graph error
     * codes are also stored in errorCode unchanged, alongside these values.
     */
    public static final int CODE_PARSE_ERR1 = 10001;
    public static final int CODE_PARSE_ERR2 = 10002;
    public static final int CODE_PARSE_ERR3 = 10003;
    public static final int CODE_INVALID_ARGS = 10005;
    public static final int CODE_LOGIN_USER_CANCELED = 10006;
    public static final int CODE_NETWORK_CANCELED = 10007;
    public static final int CODE_NETWORK_TIMEOUT = 10008;
    public static final int CODE_NETWORK_UNAVAILABLE = 10009;
    public static final int CODE_NETWORK_CONNECTION_LOST = 10010;
    public static final int CODE_ALREADY_LOGIN = 10011;
    public static final int CODE_RECOVERY_USER_WRONG_ID_PW_ERROR = 10012;
    public static final int CODE_RECOVERY_USER_CANCELED = 10013;
    public static final int CODE_PUT_COUPON_USER_CANCELED = 10101;
    public static final int CODE_GPLUSLOGIN_FAIL = 20001;// 구글플러스 로그인 실패.
    public static final int CODE_NAVERCHN_LOGIN_READ_CLIENT_INFO_ERR = 32001;
    public static final int CODE_NAVERCHN_NOT_EXIST_CLIENT_INFO_ERR = 32002;
    public static final int CODE_NAVERCHN_LOGIN_FAILED = 32003;
    public static final int CODE_WITHDRAWAL_PROCESSING_BY_THE_USER = 1301;
    public static final int CODE_NAVERCHN_REFRESH_TOKEN_FAILED = 32004;
    public static final int CODE_NEED_AUTH = 2012;

    public static final int CODE_FBGRAPHAPI_FAIL = 31201;
    public static final int CODE_FB_INVALID_APPID_OR_HASHKEY = 31202;
    public static final int CODE_FB_UNKNOWN_ERR = 31203;
    public static final int CODE_FACBEBOOK_LOAD_FBSESSION_FAILED_IN_ON_ACT_RESULT = 31204; //On Activity 결과 처리시 facebook 세션 load 실패의 경우
    public static final int CODE_FACEBOOK_GET_WRITE_PERM_FAILED = 31205;
    public static final int CODE_FACEBOOK_SESSION_CLOSED_DURING_FEED = 31206;

    /**
     * Defaults to success with empty texts, so a caller only has to overwrite the fields when
     * something fails.
     */
    public NPResult(){
        this.errorCode = 0;
        this.errorText = "";
        this.errorDetail = "";
    }

    public NPResult(int errCode, String errMsg, String errDetail){
        this.errorCode = errCode;
        this.errorText = errMsg;
        this.errorDetail = errDetail;
    }

    /**
     * The message is copied into errorDetail as well, so both fields carry the same text.
     */
    public NPResult(int errCode, String errMsg){
        this.errorCode = errCode;
        this.errorText = errMsg;
        this.errorDetail = errMsg;
    }
}
