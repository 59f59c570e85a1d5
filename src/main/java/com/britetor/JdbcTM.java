/*
 * Template for one database transaction: a subclass overrides execute() to do its work with the
 * connection and context map given at construction, and run() wraps that call in a transaction.
 */
package com.britetor;

import java.sql.Connection;
import java.util.Map;

public abstract class JdbcTM {
	
	Connection cn = null;
	Map ctx = null;

	public JdbcTM(Connection cn, Map ctx) {
		this.cn = cn;
		this.ctx = ctx;
	}
	
	
	/**
	 * 数据库事务：执行 execute()，成功则提交，异常则回滚并重新抛出，最后恢复自动提交。
	 * @return execute() 的结果
	 * @throws Exception
	 */
	public Map run() throws Exception{
		Map map = null;
		try{
			
			DBUtil.startTrans(cn);
			
			map = execute();
			DBUtil.commit(cn);
			
		}catch(Exception e){
			DBUtil.rollback(cn);
			throw e;
		}finally{
			DBUtil.setAutoCommit(cn);
		}
		return map;
	}
	
	public Map execute() throws Exception{
		return null;
	}
}
