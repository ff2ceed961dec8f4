package com.pelviza.dungeonquest;

// Lets the host show or hide its ad banner.
public interface IActivityRequestHandler {
	public void showAds(boolean show);
}
