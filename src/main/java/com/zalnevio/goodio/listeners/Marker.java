/*
 * Declares no members, so implementing it only tags a type.
 */
package com.zalnevio.goodio.listeners;

public interface Marker {}
