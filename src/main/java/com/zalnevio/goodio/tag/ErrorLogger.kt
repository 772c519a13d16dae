package com.zalnevio.goodio.tag

import d.b.u.e_2

/**
 * Error handler shared by the repository calls; each throwable is logged with a "FIND TAG error"
 * prefix.
 */
object ErrorLogger : e_2<Throwable?> {
    override fun a(t: Throwable?) {
        j.a.a.a("FIND TAG error $t")
    }
}
