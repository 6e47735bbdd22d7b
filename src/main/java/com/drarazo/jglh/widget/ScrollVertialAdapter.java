package com.drarazo.jglh.widget;

/**
 * The container of ScrollVertialTextView
 * 
 */
public interface ScrollVertialAdapter  {
	/**
	 * Get The Count Of The The Text Contained
	 * 
	 * @return
	 */
	public int getCount();

	/**
	 * Get The Text String From The ContainerHelper
	 * 
	 * @param position
	 * @return
	 */
	public String getTextString(int position);

	/**
	 * Handle Click Event Of Text At The Position
	 * 
	 * @param position
	 */
	public void onItemClick(int position);
}
