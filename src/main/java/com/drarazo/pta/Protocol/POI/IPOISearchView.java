package com.drarazo.pta.Protocol.POI;

import java.util.List;

/**- 兴趣点搜索视图接口
 * 请此接口以处理作出响应
 */
public interface IPOISearchView {
	/** 成功搜索兴趣点
	 * @param informations 兴趣点信息集合
	 */
	public void searchPOISuccess(List<POIInformation> informations);
	
	/** 搜索兴趣点失败
	 * @param code 错误代码
	 */
	public void searchPOIFailed(int code);
}
