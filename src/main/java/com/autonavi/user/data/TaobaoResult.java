/*
 * Mutable record of public fields, each starting null or zero, so an unset int reads the same as a
 * real zero.
 */
package com.autonavi.user.data;

public class TaobaoResult {
	public String top_token = null;
	public int expire_in = 0;
	public int member_id = 0;
	public int re_expire_in = 0;
	public String error = null;
	public String error_description = null;
	public int error_code = 0;
	public String cc_id = null;
	public String check_code_url = null;
}
