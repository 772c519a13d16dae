package com.zalnevio.goodio;

import c.a.a.a.a;

public final class RumbleAppGlideModule extends a {
}
