package com.zalnevio.goodio.ui.videodetail

// @formatter:off
enum class VideoDetailType(val value: Int)
{
    /**
     * Values skip 10, so a type cannot be derived from its ordinal.
     */
    Title(1),
    Username(2),
    Related(3),
    Comment(4),
    Description(5),
    AddComment(6),
    Video(7),
    Divider(8),
    Date(9),
    Ad1(11),
    Ad2(12),
    Ad3(13),
    Ad4(14),
    Ad5(15),
    Ad6(16),
    Ad7(17),
    VideoStats(18)
}

/** The adapter's view type of a row: the type's value. */
val VideoDetailType.viewType: Int
    get() = value
