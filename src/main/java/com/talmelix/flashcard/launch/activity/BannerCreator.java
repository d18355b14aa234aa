/*
 * Empty PageViewCreator implementation; CarouselActivity passes a new instance to its
 * LoopPagerAdapter.
 */
package com.talmelix.flashcard.launch.activity;

import pager.PageViewCreator;

public final class BannerCreator implements PageViewCreator {}
