/*
 * A singly linked list of Object values that tracks its head, its tail, an element count and a
 * cursor (currNode). firstElement, lastElement, getNext and indexOf move the cursor, so iterating
 * means calling firstElement and then getNext until it returns null. Deletions also reset the
 * cursor, while insertAtFront and insert leave it where it was. ListNode does not override equals,
 * so the firstNode.equals(lastNode) checks compare node identity.
 */
package com.telreza.basic.android.util;

/**
 * 链表
 *
 */
public class List {

	/**
	 * 列表长度
	 */
	private int elementCount = 0;
	
	/**
	 * 当前节点
	 */
	private ListNode currNode = null;
	
	/**
	 * 列表最后一个节点
	 */
	private ListNode lastNode = null;
	
	/**
	 * 列表第一个节点
	 */
	private ListNode firstNode = null;
	
	/**
	 * One link: the data reference plus the following node; the tail's next is null.
	 */
	class ListNode {
		Object data;
		ListNode next;

		ListNode(Object i) {
			data = i;
			next = null;
		}

		ListNode(Object i, ListNode n) {
			data = i;
			next = n;
		}
	}
	
	/**
	 * 插入到列表最前面
	 * @param insertItem
	 */
	public void insertAtFront(Object insertItem) {
        // In an empty list the new node must become both head and tail, otherwise a later
        // addElement would dereference a null lastNode.
        if (firstNode == null) {
	      firstNode = lastNode = new ListNode(insertItem);
	    } else {
	      firstNode = new ListNode(insertItem, firstNode);
	    }
        elementCount++;
	}
	
	
	/**
	 * 添加一个对象到列表的末尾，列表长度加1
	 * 
	 * @param insertItem 要添加的对象
	 */
	public void addElement(Object insertItem) {
		if (firstNode == null) {
			lastNode = firstNode = currNode = new ListNode(insertItem);
		} else {
			// The chained assignment runs right to left: the new node becomes the cursor, is
			// linked after the old tail, and then becomes the tail.
			lastNode = lastNode.next = currNode = new ListNode(insertItem);
		}
		elementCount++;
	}

	/**
	 * 删除第一个对象（在这种情况下，索引 0 处的对象）并返回它，删除后，列表长度减1
	 * 
	 * @return 删除的对象
	 */
	public Object delFromFront() {
		Object removeItem = null;

	    if (firstNode != null) {
	      removeItem = firstNode.data;
	      // A single node is both head and tail, so both ends are cleared to keep isEmpty and the
	      // tail consistent.
	      if (firstNode.equals(lastNode)) {
	        firstNode = lastNode = null;
	      } else {
	        firstNode = firstNode.next;
	      }
	      elementCount--;
	      // The cursor moves to the new head, or to null once the list is empty.
	      currNode = firstNode;
	    }

	    return removeItem;
	}

	/**
	 * 删除最后一个对象并返回它，删除后，列表长度减1
	 * 
	 * @return
	 */
	public Object delFromBack() {
		Object removeItem = null;
	    ListNode movePoObject = null;

	    if (firstNode != null) {
	      removeItem = lastNode.data;
	      if (!firstNode.equals(lastNode)) {
	        movePoObject = firstNode;
	        // With only forward links, the tail's predecessor is found by walking from the head;
	        // for A,B,C the loop stops at B, which becomes the tail.
	        while (movePoObject.next != lastNode) {
	          movePoObject = movePoObject.next;
	        }
	        lastNode = movePoObject;
	        movePoObject.next = null;
	        currNode = lastNode;
	      } else {
	        firstNode = lastNode = currNode = null;
	      }
	      elementCount--;
	    }

	    return removeItem;
	}

	/**
	 * 判断列表是否为空
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		return firstNode == null;
	}

	/**
	 * 删除列表中已有对象，并将大小重置为 0
	 */
	public void removeAllElements() {
		// Each delFromFront call also decrements elementCount and leaves the cursor null when the
		// list empties.
		while (firstNode != null) {
			delFromFront();
		}
		elementCount = 0;
	}

	/**
	 *  返回列表中的最后一个对象
	 * @return
	 */
	public Object lastElement() {
		Object value = null;
		if (lastNode == null) {
			value = null;
		} else {
			// Leaves the cursor on the tail, so an immediate getNext returns null.
			currNode = lastNode;
			value = currNode.data;
		}
		return value;
	}

	/**
	 *  返回列表中的第一个对象
	 * @return
	 */
	public Object firstElement() {
		Object value = null;
		if (firstNode == null) {
			value = null;
		} else {
			// A stored null value is returned the same way as an empty list, so callers cannot
			// tell the two apart.
			currNode = firstNode;
			value = currNode.data;
		}
		return value;
	}

	/**
	 *  将当前节点后移一位并返回其内容
	 *  若当前列表内容为空或当前节点之后没有节点，则返回null
	 *  
	 * @return
	 */
	public Object getNext() {
		Object value = null;
		// A null currNode on a non-empty list has no next node, so null is returned.
		if (firstNode == null) {
			value = null;
		} else if(currNode != null && currNode.next != null) {
			currNode = currNode.next;
			value = currNode.data;
		}
		return value;
	}

	/**
	 *  从列表中删除第一个出现的 obj。
	 * @param obj 要删除的对象
	 * @return 移除成功，返回true，否则返回false
	 */
	public boolean removeElement(Object obj) {
		
		boolean ret = false;
		
		if (firstNode == null) {
			return ret;
		}
		
		// The cursor is saved so it can be restored when nothing matches.
		ListNode tmpListNode = currNode;
		ListNode pNode = firstNode;
		// The call is obj.equals, so a null obj throws NullPointerException; the head is handled
		// apart because it has no predecessor to relink.
		if (obj.equals(pNode.data)) {
			if (firstNode.equals(lastNode)) {
				firstNode = lastNode = null;
			} else {
				firstNode = firstNode.next;
			}
			currNode = firstNode;
			ret = true;
		} else {
			// pNode trails one node behind the candidate, so a match is unlinked by rewiring
			// pNode.next.
			while(pNode != null && pNode.next != null) {
				if(obj.equals(pNode.next.data)) {
					pNode.next = pNode.next.next;
					// 删除的是最后一个节点时，更新尾节点
					if (pNode.next == null) {
						lastNode = pNode;
					}
					ret = true;
					break;
				}
			
				pNode = pNode.next;
			}
			if (ret) {
				// After a removal the cursor sits on the removed node's predecessor.
				currNode = pNode;
			} else {
				currNode = tmpListNode;
			}
		}
		
		if (ret) {
			elementCount--;
		}

		return ret;
	}

	/**
	 *  返回列表中第一次出现 data 的索引，如果列表中不存在该元素，则返回 -1。
	 * @param data
	 * @return
	 */
	public int indexOf(Object data) {
		int index = -1;
		if (firstNode == null) {
			return index;
		}
		
		// Leaves the cursor on the matched node, or null on a miss; for [a,b], indexOf(b) counts 0
		// at a and 1 at b and returns 1. A null element throws, because equals is called on it.
		currNode = firstNode;
		while(currNode != null) {
			index++;
			if(currNode.data.equals(data)) {
				break;
			}
			
			currNode = currNode.next;
		}
		
		if (currNode != null) {
			return index;
		} else {
			return -1;
		}
		
	}
	
	/**
	 * 在指定index位置插入data
	 * 长度加1
	 * 
	 * @param data
	 * @param index
	 */
	public void insert(Object data, int index) {
		ListNode tmp = firstNode;
		// Stops on the node before the target position: for [a,b,c] and index 2 it takes one step
		// to b, and the new node lands between b and c. An index past the size runs tmp off the
		// end, and nothing is inserted.
		for (int k = 0; tmp != null && k < index - 1; k++) {
			tmp = tmp.next;
		}

		// An empty list accepts any index and stores the value as its only node.
		if ((tmp != null) || (firstNode == null)) {
			ListNode newNode = new ListNode(data);
			if ((firstNode == null) || (index == 0)) {
				newNode.next = firstNode;
				if (firstNode == null) {
					lastNode = newNode;
				}
				firstNode = newNode;
			} else {
				newNode.next = tmp.next;
				// Inserting after the tail (index equal to the size) must move lastNode too.
				if (tmp.next == null) {
					lastNode = newNode;
				}
				tmp.next = newNode;
			}
			elementCount++;
		}
	}
}
