/*
 * Defines the result codes the backend returns, kept as strings such as "0" and negative numbers,
 * so callers compare responses with equals. The fields are public, static and not final, so any
 * code can reassign them.
 */
package com.telnovik.teacher.utils;

/**
 * 返回码参数设置
 *@{RESULT_OK} 					操作成功
 *@{RESULT_EXCEPTION             }异常错误
 *@{RESULT_TOKEN_TIMEOUT         }重新获取TOKEN
 *@{RESULT_TIMESOUT  			    }请求超时
 *@{RESULT_PHONEINVALID          }帐号不存在
 *@{RESULT_PASSINVALID           }密码不正确
 *
 *
 */

public class ResultCode {
	public static String RESULT_OK = "0";										//操作成功
	public static String RESULT_EXCEPTION = "-1";                      			//操作失败
	public static String RESULT_TOKEN_TIMEOUT = "-2";                     		//重新获取TOKEN
	public static String RESULT_TIMESOUT = "-3";                      			//请求超时
	public static String RESULT_PHONEINVALID = "-4";                          	//帐号不存在
	public static String RESULT_PASSINVALID = "-5";                        		//密码不正确
	public static String RESULT_PARAINVALID = "-100";                        	//参数无效
	
}
