/*
 * Tree node with a checked flag that starts as true.
 */
package app.tree

abstract class CheckableNode : TreeNode() {
    var checked = true
}
