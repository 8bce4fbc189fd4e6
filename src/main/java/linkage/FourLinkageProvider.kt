package linkage

/**
 * Data of a four-level linkage picker (FourLinkageWheelLayout): the first level's items, each
 * lower level's items for the positions picked above, which levels show, and where a value sits.
 */
interface FourLinkageProvider {
    fun firstLevelVisible(): Boolean
    fun thirdLevelVisible(): Boolean
    fun fourLevelVisible(): Boolean
    fun provideFirstData(): MutableList<*>
    fun linkageSecondData(firstPosition: Int): MutableList<*>
    fun linkageThirdData(firstPosition: Int, secondPosition: Int): MutableList<*>
    fun linkageFourData(firstPosition: Int, secondPosition: Int, thirdPosition: Int): MutableList<*>
    fun findFirstIndex(first: Any?): Int
    fun findSecondIndex(firstPosition: Int, second: Any?): Int
    fun findThirdIndex(firstPosition: Int, secondPosition: Int, third: Any?): Int
    fun findFourIndex(firstPosition: Int, secondPosition: Int, thirdPosition: Int, four: Any?): Int
}
