/*
 * Records one run of a task as a bean: the id of its task, a run counter, a creation time and the
 * BatchService response, with null fields left out when Jackson serialises it.
 */
package soa.api.scheduler;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.BatchService;
import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TaskExecution extends ResourceId
{
	/**
	 * No initialiser, so a new execution reports creation 0 until setCreation is called.
	 */
	private long creation;
	private String taskId = null;
	private int counter = 0;
	private BatchService response = null;

	public int getCounter()
	{
		return counter;
	}
	public long getCreation()
	{
		return creation;
	}
	public BatchService getResponse()
	{
		return response;
	}
	public String getTaskId()
	{
		return taskId;
	}
	public void setCounter(int counter)
	{
		this.counter = counter;
	}
	public void setCreation(long creation)
	{
		this.creation = creation;
	}
	public void setResponse(BatchService response)
	{
		this.response = response;
	}
	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}
}
