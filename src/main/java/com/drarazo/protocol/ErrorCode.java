/*
 * Numeric result codes shared by the protocol layer: client-side failures around 1000, small
 * status values, and server-reported codes around 2000, plus a lenient string-to-int parser.
 * HttpProtocol reads the server code from the response header named by HEADER.
 */
package com.drarazo.protocol;

/**
 * 错误码 定义类
 *
 */
public class ErrorCode 
{
	/**
	 * Name of the HTTP response header whose first value HttpProtocol.getResponseErrorCode parses.
	 */
	public static final String HEADER = "errorcode";
	
	// code error
	public static final int UNKNOWN_ERROR = 1000;
	public static final int MALFORMED_URL_ERROR = 1001;
	public static final int IO_ERROR = 1002;
	public static final int IO_ERROR_TIMEOUT = 10021;
	public static final int PROTOCOL_ERROR = 1003;
	public static final int URL_CONNECTION_ERROR = 1004;
	public static final int JSONFORMAT_INTPUT_ERROR = 1005;
	public static final int JSONFORMAT_OUTPUT_ERROR = 1006;
	public static final int ENCODING_UNSUPPORT_ERROR  = 1008;
	public static final int USER_CANCEL = 1020;
	public static final int ERROR = -1;
	
	/**
	 * Several status names share a value: ACCEPTED, FAILED and EXISTED all equal 1, and SUCCESS,
	 * REFUSED and UNEXISTED all equal 0. Callers must know from context which meaning applies.
	 */
	public static final int PROGRESS = 2;
	public static final int ACCEPTED = 1;
	public static final int FAILED   = 1;
	public static final int EXISTED  = 1;
	public static final int UNEXISTED  = 0;
	public static final int REFUSED    = 0;
	public static final int SUCCESS = 0;
	
	
	/**
	 * These server codes are static but not final, so other code can reassign them, and
	 * comparisons read the current value at run time.
	 */
	public static int INTERNAL_SERVER_ERROR         = 2000; // INTERNAL SERVER ERROR
	public static int PARAM_ERROR                       = 2002; // param error!
	public static int UNSUPPORT_WORD_ERROR      = 2005; // unsupport Word
	public static int UNSUPPORT_CODEC_ERROR      = 2004; // unsupport codec
	public static int UNSUPPORT_MD5_SECURITY     = 2006; // unsupport MD5 security
	public static int USER_EXISTED_ERROR             = 2008;
	public static int UNSUPPORT_USER_ERROR = 2014;
	public static int USER_PASSWORD_ERROR           = 2010;
	public static int UNREGISTER_ERROR                    = 2011;
	public static int USER_UNEXISTED_ERROR         = 2012;				
	public static int UID_GEN_ERROR                        = 2013;
	public static int UNEXISTED_ERROR                     = 2015;
	public static int EXISTED_ERROR                        = 2017;
	public static int SERVER_IO_ERROR                      = 2019;
	public static int VERIFICATION_PHONE_ERROR   = 2020;
	public static int VERIFICATION_CODE_UNVALIDATE = 2021;
	public static int ILLEGAL_NICKNAME                        = 2024;
	
	public static int PHONE_UNVERIRICATED                  = 2032;
	public static int EMAIL_UNVERIFICATIED              = 2033;
	public static int UNAUTHENTICATED                    = 2035;
	public static int UNSUPORTED_TYPE    = 2037;
	public static int NO_GPSLOCATION_ERROR = 2040;
	
	// support
	public static int UNSUPPORT_ZONE_ERROR = 2053;
	

	public static int RESOURCE_LENGTH_ERROR  = 2046;
	
	// remotematch
	public static int REMOTE_MATCH_RESULT_PACKET_ERROR = 2050;
	public static int REMOTE_MATCH_FAILED = 2051;
	public static int REMOTE_MATCH_SERVER_ERROR = 2052;
	

    /**
     * Returns the default when the text is not a valid int. For example, parse("2010", 1000) gives
     * 2010 and parse("abc", 1000) gives 1000. A null string also falls back, since
     * Integer.parseInt throws NumberFormatException for it.
     */
    public static int parse(String str, final int _default)
    {
	   int ret = _default;
	   try
	   {
		   ret = Integer.parseInt(str);
	   }
	   catch (NumberFormatException ignore){}
       return ret;
    }
    
}
