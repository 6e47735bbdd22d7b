package com.drarazo.protocol.resource;

/**
 * 上传图片、音频监听器
 * 
 */
public interface ResourceUploadListener {

	/**
	 * 
	 * 运行成功,并返回资源id
	 * 
	 * @param rid
	 * 
	 */
	public void uploadResourceSuccess(String rid);

	/**
	 * 运行失败
	 * 
	 * @param errorcode
	 */
	public void uploatResourceFailed(int errorcode);

}
