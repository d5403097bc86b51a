// Stand-in for the product descriptor that each SDK implements.
package com.mob.commons;

public interface MobProduct {

	int getSdkver();

	String getProductTag();

	String getProductAppkey();

}
