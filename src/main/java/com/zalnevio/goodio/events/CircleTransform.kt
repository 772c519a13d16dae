package com.zalnevio.goodio.events

/**
 * The circle crop for Picasso under the shorter name some rows use.
 */
typealias CircleTransform = CircleTransformation
