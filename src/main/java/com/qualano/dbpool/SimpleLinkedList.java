package com.qualano.dbpool;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public  class SimpleLinkedList extends LinkedList
{	
          /**
           * Only removeFirst and add are synchronized here. The other inherited methods keep
           * LinkedList's unsynchronized behaviour.
           */
          public synchronized Object removeFirst()
          throws NoSuchElementException
          {
            	return super.removeFirst();
          }
          public synchronized boolean add(Object o)
          {
            	return super.add(o);
          }
}
