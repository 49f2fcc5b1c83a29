/*
 * Builds the tree of PDF outline entries. The public constructor makes a root and registers it as
 * the outline of a PdfOutlineRoot; addChild then appends children, links each to its previous and
 * next sibling, and gives it a destination name from a counter kept only on the root, plus an
 * action from the writer. assignNumber later derives a hierarchical number such as 2.3 from the
 * previous sibling or the parent, sets it on a PdfDestination and prefixes it to the title.
 * getAllNodes flattens the tree breadth-first.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class OutlineNode {
    private PdfWriter writer = null;
    private float width = 0;
    /**
     * Unique within one tree, in the form dest#N; left null on the root.
     */
    private String destName = null;
    /**
     * Counts destination names handed out; only the root's counter is used, because addChild walks
     * up to the root before asking for a name.
     */
    private int destCounter = 0;
    private String title = null;
    private OutlineNode parent = null;
    private OutlineNode previousSibling = null;
    private OutlineNode nextSibling = null;
    private List<OutlineNode> children = null;
    private PdfAction action = null;
    /**
     * Set by getAllNodes to the node's breadth-first visit order, starting at 0.
     */
    protected int depth = 0;
    protected String name = null;

    private OutlineNode(PdfWriter writer, float width, String destName, String title) {
        this.writer = writer;
        this.width = width;
        this.destName = destName;
        this.title = title;
    }

    /**
     * Leaves every field at its default, so parent stays null, which is how addChild and
     * assignNumber recognise the root.
     */
    public OutlineNode(PdfOutlineRoot root) {
        root.outline = this;
    }

    private String nextDestName() {
        destCounter++;
        return "dest#" + destCounter;
    }

    /**
     * Must be called on a node created by addChild, since the root has no parent and
     * getParent().name would fail. A previous sibling named 2.3 gives 2.4, one named 4 gives 5;
     * with no previous sibling and a parent named 2 the result is 2.1, or 1 when the parent has no
     * name. The title then becomes, e.g., 2.4 Intro.
     */
    public OutlineNode assignNumber(PdfDestination destination) {
        OutlineNode previousNode = getPreviousSibling();
        if (previousNode == null) {
            OutlineNode parentNode = getParent();
            if (parentNode.name != null)
                this.name = parentNode.name + ".1";
            else
                this.name = "1";
        } else {
            if (previousNode.name != null) {
                int periodIndex = previousNode.name.lastIndexOf('.');
                if (periodIndex == -1)
                    name = String.valueOf(Integer.parseInt(previousNode.name) + 1);
                else {
                    name = previousNode.name.substring(0, periodIndex) + ".";
                    name += String.valueOf(Integer.parseInt(previousNode.name.substring(periodIndex + 1)) + 1);
                }
            } else {
                // A previous sibling without a number shares this node's parent, so numbering
                // falls back to that parent's number plus .1.
                if (previousNode.getParent().name != null)
                    this.name = previousNode.getParent().name + ".1";
                else
                    this.name = "1";
            }
        }
        destination.setName(name);
        title = name + " " + title;
        return this;
    }


    public OutlineNode addChild(PdfWriter writer, OutlineEntry entry) {
        OutlineNode root;
        // Climbs to the root so that every node of the tree draws from one counter: the first
        // child anywhere gets dest#1, the next dest#2.
        for (root = this; root.parent != null; root = root.getParent()) {
        }

        String destName = root.nextDestName();
        // Any run of whitespace in the title, including line breaks, is collapsed to one space.
        OutlineNode child = new OutlineNode(writer, entry.info.getWidth(), destName, entry.info.title.replaceAll("\\s+", " "));
        child.parent = this;
        child.action = writer.createAction(destName, entry.info.getWidth());

        // The list is created on the first child; later children are linked to the current last
        // child in both directions before being appended.
        if (children == null) children = new ArrayList<>();
        else {
            child.previousSibling = children.get(children.size() - 1);
            List<OutlineNode> children = this.children;
            children.get(children.size() - 1).nextSibling = child;
        }
        children.add(child);
        return child;
    }

    protected List<OutlineNode> getChildren() { return children; }

    public String getDestName() { return destName; }

    protected PdfAction getAction() { return action; }

    /**
     * Both throw on a node with no children, since the list stays null until the first addChild.
     */
    protected OutlineNode getFirstChild() { return children.get(0); }

    protected OutlineNode getLastChild() { return children.get(children.size() - 1); }

    protected OutlineNode getNextSibling() { return nextSibling; }

    public OutlineNode getParent() { return parent; }

    protected OutlineNode getPreviousSibling() { return previousSibling; }

    /**
     * Visits this node, then its children level by level through a FIFO queue, so the list always
     * starts with this node and holds each descendant once.
     */
    protected List<OutlineNode> getAllNodes() {
        int i = 0;
        List<OutlineNode> allNodes = new ArrayList<>();
        Queue<OutlineNode> queue = new LinkedList<>();
        queue.add(this);

        while (!queue.isEmpty()) {
            OutlineNode node = queue.poll();
            node.depth = i++;
            allNodes.add(node);

            if (node.getChildren() != null)
                queue.addAll(node.getChildren());
        }
        return allNodes;
    }

    public String getTitle() { return title; }
}
