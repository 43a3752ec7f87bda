package com.dorlevo.ui.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
	   /**
	    * Valid indices for getItem run from 0 to this count minus 1.
	    */
	   public int getItemsCount();
	   
	   /**
	    * Get a wheel item by index.
	    * @param index the item index
	    * @return the wheel item text
	    */
	   public String getItem(int index);
	   
	   /**
	    * Gets maximum item length.
	    * @return the maximum item length
	    */
	   public int getMaximumLength();
}
