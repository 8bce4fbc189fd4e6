/*
 * Base type for tree nodes, each exposing its children as a list.
 */
package app.tree

abstract class TreeNode {

    abstract val children: List<TreeNode>
}
