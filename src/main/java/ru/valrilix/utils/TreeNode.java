package ru.valrilix.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * узел дерева. для использования следует наследоваться
 */
public abstract class TreeNode {
	/**
	 * Null only for a root.
	 */
	private TreeNode mParent = null;
	final ArrayList<TreeNode> mChildren = new ArrayList<>();
	private boolean isCollapsed = false;

	/**
	 * открыт ли узел для отображения
	 */
	public boolean isCollapsed() {
		return isCollapsed;
	}

	/**
	 * открываем/закрываем узел
	 */
	public void setCollapsed(boolean newValue) {
		// Collapsing only takes effect on a node with children. Expanding always applies.
		if (newValue && !isCollapsed)
			isCollapsed = !mChildren.isEmpty();
		else
			isCollapsed = newValue;
	}

	/**
	 * закрыта ли какая-нибудь из родительских веток
	 */
	public boolean isOneOfParentCollapsed() {
		for (TreeNode n = getParent(); n != null; n = n.getParent())
			if (n.isCollapsed())
				return true;
		return false;
	}

	/**
	 * добавляем дочерний узел. узел не должен иметь родителя
	 */
	public void add(TreeNode newNode) {
		// A node can belong to one parent only. Re-adding it to the same parent also throws.
		if (newNode.mParent != null)
			throw new IllegalStateException("child already has parent");
		newNode.mParent = this;
		if (!mChildren.contains(newNode))
			mChildren.add(newNode);
		// Adding any child collapses this node.
		isCollapsed = true;
	}

	/**
	 * возвращает узел-родитель
	 */
	public TreeNode getParent() {
		return mParent;
	}

	/**
	 * возвращает дочерние узлы
	 */
	public List<TreeNode> getChildren() {
		// The live list is returned, so changes to it bypass add and the parent link.
		return mChildren;
	}

	/**
	 * возвращает уровень узла в дереве
	 */
	public int getLevel() {
		int level = 0;
		TreeNode node = this;
		// A root is level 0.
		while ((node = node.mParent) != null)
			level++;
		return level;
	}

	/**
	 * ид узла, единственный для дерева. Должен быть переопределен наследниками
	 */
	public abstract int getId();

	/**
	 * возвращает итератор по всему дереву. ручное удаление запрещено. Все
	 * изменения стоит вносить после обхода
	 */
	public Iterator<TreeNode> iterator() {
		return new TreeNodeIterator(this);
	}

	/**
	 * Pre-order walk over the whole subtree. Child iterators are built eagerly in the constructor,
	 * so the structure is captured when iteration starts.
	 */
	private static class TreeNodeIterator implements Iterator<TreeNode> {
		private ArrayList<TreeNodeIterator> mChildIterators = new ArrayList<TreeNodeIterator>();
		private boolean isNodeReturned = false;
		private TreeNode mNode;
		private int subIndex = 0;

		private TreeNodeIterator(TreeNode node) {
			mNode = node;
			for (int index = 0; index < mNode.mChildren.size(); index++)
				mChildIterators.add(new TreeNodeIterator(mNode.mChildren.get(index)));
		}

		@Override
		public TreeNode next() {
			TreeNode n;
			if (isNodeReturned) {
				while (subIndex < mChildIterators.size()) {
					n = mChildIterators.get(subIndex).next();
					if (n != null)
						return n;
					subIndex++;
				}
				return null;
			} else {
				isNodeReturned = true;
				return mNode;
			}
		}

		@Override
		public boolean hasNext() {
			// Each child yields at least itself, so any child after the current one means more
			// nodes remain.
			if (!isNodeReturned)
				return true;
			if (subIndex < mChildIterators.size() - 1)
				return true;
			return subIndex == mChildIterators.size() - 1 && mChildIterators.get(subIndex).hasNext();
		}

		@Override
		public void remove() {
			throw new IllegalStateException("method unsupported");
		}

	}

	@Override
	public boolean equals(Object o) {
		// Equality is by getId alone, so ids must be unique within one tree.
		return o instanceof TreeNode && ((TreeNode) o).getId() == getId();
	}

}
