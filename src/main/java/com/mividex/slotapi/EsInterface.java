package com.mividex.slotapi;

/**
 * 接口列表
 */
public interface EsInterface {

	/**
	 * 设备签名监听器
	 */
	public interface EsSignListener {

		/**
		 * 签名结果回调接口
		 * @param device 相应的设备
		 * @param signResult 签名结果
		 * @param sign 签名
		 */
		public void onSignResult(EsDevice device, int signResult, byte[] sign);

		/**
		 * 设备上显示须签名的消息成功的回调接口
		 * @param device 相应的设备
		 */
		public void onSignMessageShowOnKey(EsDevice device);

	}

}
