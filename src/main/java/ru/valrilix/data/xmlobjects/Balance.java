/*
 * Holds one agent's balance figures mapped from XML through the XmlValue annotations, with the
 * agent name set separately and string getters over the Summ amounts.
 */
package ru.valrilix.data.xmlobjects;

import java.io.Serializable;
import java.util.Date;

import ru.valrilix.utils.DateUtils;
import ru.valrilix.utils.Summ;
import ru.valrilix.xmla.XmlValue;

public class Balance implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@XmlValue("agent-id")  
    private int agent_id;
	
	private String agent_name;
	
	@XmlValue("tree-balance")
	private Summ tree_balance;
	
	@XmlValue("balance")
	private Summ balance;

	@XmlValue("overdraft")
	private Summ overdraft;
	
	public void setAgent_name(String agent_name) {
		this.agent_name = agent_name;
	}

	/**
	 * Set when the object is built, so it records when these figures were received; getUpdateTime
	 * falls back to the current time when it is null.
	 */
	private Date updateTime = DateUtils.now();
	public String getTreeBalance()
	{
		return tree_balance.toString();
	}
	public String getBalance()
	{
		return balance.toString();
	}
	public String getOverdraft()
	{
		return overdraft.toString();
	}
	public String getAgentName() {
		return agent_name;		
	}
	public int getId() {
		return agent_id;
	}
	public Date getUpdateTime() {
		return updateTime == null ? DateUtils.now() : updateTime;
	}
}
