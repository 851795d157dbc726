/*
 * Abstract base that adds a shared ImageLoader instance on top of Common.
 */
package com.bravedex.birdsbeep;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravedex.birdsbeep.util.Common;

public abstract class BaseActivity extends Common{
	
	

	protected ImageLoader imageLoader = ImageLoader.getInstance();

}
