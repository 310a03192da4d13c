/*
 * Declares the operations each channel adapter must provide; SplCardAndroid calls init after
 * creating the adapter and showPauseUI when the activity stops.
 */
package com.im82.famoushero;

public interface SplChannelInterface {

	public void destroy();
	
	public void init();
	public void login();

	public void switchAccount();
	
	public void register();
	
	public void manageAccount();
	
	public void gotoBBS(int type);
	
	public void showFeedbackWindow();
	
	public void requestPayment(String productId,String orderId,String productName,String productDes,int gold,int price);
	
	public void antiAddiction(String userId,String userName);
	
	public void showPauseUI();

	
	public boolean hasLoginInterface();
	public boolean buildQuitUI();
}
