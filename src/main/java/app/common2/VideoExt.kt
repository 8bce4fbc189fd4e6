package app.common2

import com.lk.produce.core.http.HttpConstants
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

/** Plays with the Referer header the file store asks for. */
fun GSYVideoOptionBuilder.withReferer(): GSYVideoOptionBuilder =
    setMapHeadData(mapOf("Referer" to HttpConstants.OSS_REFERER))

@JvmName("withRefererOf")
fun withReferer(builder: GSYVideoOptionBuilder): GSYVideoOptionBuilder = builder.withReferer()
