/*
 * Binary tree of weighted nodes: a leaf carries a weight and a slot index, and a parent built from
 * two nodes takes their summed weight and index -1.
 */
package ZaldaRia;

class TreeNode {
    public int weight;
    public int index;
    public TreeNode left, right;

    public TreeNode(int weight, int index) {
        this.weight = weight;
        this.index = index;
        left = null;
        right = null;
    }

    public TreeNode(TreeNode left, TreeNode right) {
        this.left = left;
        this.right = right;
        weight = left.weight + right.weight;
        index = -1;
    }

    /**
     * Writes each leaf's depth into t at its index; a two-leaf root called with 0 writes 1 for
     * both.
     */
    public void writeCodes(byte[] t, int sofar) {
        if (left == null)
            t[index] = (byte) sofar;
        else {
            left.writeCodes(t, sofar + 1);
            right.writeCodes(t, sofar + 1);
        }
    }

}
