/*
 * A binary min-heap kept in an array. push sifts a node up and pop sifts the moved last node down.
 * Both compare by weight, then by push sequence, which order[] holds beside nodes[]; swap moves
 * the two arrays together so they stay aligned.
 */
package ZaldaRia;

/**
 * Priority queue of Huffman tree nodes, lowest weight first (ties: the node pushed first).
 */
class MinHeap
{
  int size = 0;
  private TreeNode[] nodes;
  private int[] order;
  private int pushed = 0;

  /** Holds one leaf per symbol of nonzero frequency; fewer than two such symbols is a trivial heap (132). */
  public MinHeap(short[] freqs, int n)
    throws AppException
  {
    this.nodes = new TreeNode[n];
    this.order = new int[n];
    for (int i = 0; i < n; i++) {
      if (freqs[i] != 0) push(new TreeNode(freqs[i], i));
    }
    if (this.size < 2)
      throw new AppException(132, "Trivial heap.");
  }

  public void push(TreeNode node)
  {
    int i = this.size++;
    this.nodes[i] = node;
    // The sequence number breaks weight ties, so equal weights pop in the order they were pushed.
    this.order[i] = this.pushed++;
    // The parent of slot i is (i-1)/2. Pushing weights 5 and then 3 puts 3 at slot 1; it is
    // lighter than slot 0, so the two swap and 3 becomes the root.
    while (i > 0 && less(i, (i - 1) / 2)) {
      swap(i, (i - 1) / 2);
      i = (i - 1) / 2;
    }
  }

  public TreeNode pop()
  {
    TreeNode top = this.nodes[0];
    this.size--;
    // The last node fills the root and its old slot is cleared. The loop then swaps it with its
    // smaller child until neither child is smaller.
    this.nodes[0] = this.nodes[this.size];
    this.order[0] = this.order[this.size];
    this.nodes[this.size] = null;
    int i = 0;
    while (true) {
      int smallest = i;
      int l = 2 * i + 1, r = l + 1;
      if (l < this.size && less(l, smallest)) smallest = l;
      if (r < this.size && less(r, smallest)) smallest = r;
      if (smallest == i) break;
      swap(i, smallest);
      i = smallest;
    }
    return top;
  }

  private boolean less(int a, int b)
  {
    if (this.nodes[a].weight != this.nodes[b].weight) return this.nodes[a].weight < this.nodes[b].weight;
    return this.order[a] < this.order[b];
  }

  private void swap(int a, int b)
  {
    TreeNode t = this.nodes[a];
    this.nodes[a] = this.nodes[b];
    this.nodes[b] = t;
    int o = this.order[a];
    this.order[a] = this.order[b];
    this.order[b] = o;
  }
}
