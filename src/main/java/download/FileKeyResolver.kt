package download

import com.lk.produce.function.searchnew.entity.FilesDTO

/**
 * The key a searched file is downloaded and cached under: its file URL, so every screen finds the
 * same download task and saved progress for the same file.
 */
object FileKeyResolver {

    @JvmStatic
    fun fromUrl(url: String?): String = url ?: ""

    @JvmStatic
    fun resolve(file: FilesDTO): String = fromUrl(file.fileUrl)

    @JvmStatic
    fun getCacheKey(file: FilesDTO): String = resolve(file)
}
