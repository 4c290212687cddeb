package com.mivinia.speedtracker.components.scroll;

/**
 * 스크롤 이벤트를 받기위한 리스너 클래스.
 */
public interface OnWheelScrollListener {
	/**
	 * 스크롤이 시작할때의 호출.
	 * @param wheel 스크롤되고 있는 wheel view.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 스크롤이 종료 되었을때의 호출.
	 * @param wheel 스크롤되고 있는 wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
