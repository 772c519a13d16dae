/*
 * Holds two private integers, revenue and views, with data-class equality and copying.
 */
package com.zalnevio.goodio.ui.videodetail

data class Youtube(private val revenue: Int, private val views: Int) {}
