/*
 * Stores Long values once each in insertion order, then walks them forwards or backwards with a
 * cursor. Callers add values, then call reset or resetAndJump to set the direction and start
 * index. After that they loop on hasNext and next. Adding values during a walk changes what the
 * cursor sees.
 */
package main.java.encephalon.dto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DistinctOrderedSet {
	private OrderType order = OrderType.FIFO;
	/**
	 * Only detects duplicates; resultSet keeps the insertion order that the cursor walks.
	 */
	private HashSet<Long> distinctSet;
	private List<Long> resultSet;
	private int index = 0;
	public enum OrderType {
		FIFO,
		LIFO
	}
	public DistinctOrderedSet(int size) {
		distinctSet = new HashSet<Long>(size);
		resultSet = new ArrayList<Long>();
	}
	public boolean add(Long l) {
		if(distinctSet.add(l)) {
			resultSet.add(l);
			return true;
		}else {
			return false;
		}
	}
	public void add(List<Long> list) {
		for(Long l : list) {
			if(distinctSet.add(l)) {
				resultSet.add(l);
			}
		}
	}
	public int size()
	{
		return resultSet.size();
		
	}
	public void reset(OrderType order) throws Exception
	{
		switch (order) {
			case FIFO:
				resetAndJump(order, 0);
				break;
			case LIFO:
				// start at the last element
				resetAndJump(order, resultSet.size() - 1);
			default:
				break;
		}
	}
	
	public void resetAndJump(OrderType order, int index) throws Exception {
		this.order = order;
		this.index = index;
		switch (order) {
			case FIFO:
				break;
			case LIFO:
				break;
			default:
				throw new Exception("Unknown order type: " + order);
		}
	}
	/**
	 * Probes the list at the cursor and treats an out-of-range index as the end. So LIFO stops
	 * after index 0, and an empty set has no next value.
	 */
	public boolean hasNext() {
		try {
			resultSet.get(index);
			return true;
		}catch(Exception e) {
			return false;
		}
	}
	public Long next() throws Exception {
		switch (order) {
			case FIFO:
				return resultSet.get(index++);
			case LIFO:
				return resultSet.get(index--);
			default:
				throw new Exception("Unknown order type: " + order);
		}
	}
}
