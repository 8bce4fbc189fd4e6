package event

/** Posted after the comments of a daily report change, with the report's id and its comments. */
class CommentsUpdatedEvent(val dailyId: Int?, val commentData: Any?)
