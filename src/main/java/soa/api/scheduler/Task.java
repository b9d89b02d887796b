/*
 * Holds the description of one scheduled job as a plain bean: what to call (api, service,
 * parameterValues), when to call it (date, cron, start and end of execution, timezone,
 * occurrences) and bookkeeping such as a counter and a creation timestamp. Each field is read and
 * written only through its getter and setter, with no checks or derived values, so any rule about
 * which fields go together is kept by the callers. The Jackson annotation leaves null fields out
 * of the JSON.
 */
package soa.api.scheduler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

import soa.api.common.services.ResourceId;

/**
 * Object to encapsulate everything about a scheduled job, what to do, who to ask and at what time to ask
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Task extends ResourceId
{
	/**
	 * Primitive, so the NON_NULL rule never drops it: a task never given a timestamp is written
	 * with 0, and counter likewise.
	 */
	private long creationTimestamp = 0;
	private String name = null;
	private String description = null;
	private String type = null;
	private String date = null;
	private String cron = null;
	private String startExecution = null;
	private String endExecution = null;
	private String ocurrences = null;
	private int counter = 0;
	private String api = null;
	private String service = null;
	/**
	 * Kept as a String, not a number, so callers parse and format it themselves.
	 */
	private String nextExecutionTimeInSeconds = null;
	private String timezone = null;
	/**
	 * setParameterValues stores the caller's map itself, so later changes to that map show here;
	 * when null the whole map is left out of the JSON.
	 */
	private Map<String,String> parameterValues = null;

	/**
	 * The no-argument constructor lets Jackson create an empty task and then fill it through the
	 * setters.
	 */
	public Task() {};

	public Task(String id)
	{
		 super(id);
	}

	public String getApi()
	{
		return api;
	}

	public int getCounter()
	{
		return counter;
	}

	public long getCreationTimestamp()
	{
		return creationTimestamp;
	}

	public String getCron()
	{
		return cron;
	}

	public String getDate()
	{
		return date;
	}

	public String getDescription()
	{
		return description;
	}

	public String getEndExecution()
	{
		return endExecution;
	}

	public String getName()
	{
		return name;
	}

	public String getNextExecutionTimeInSeconds()
	{
		return nextExecutionTimeInSeconds;
	}

	public String getOcurrences()
	{
		return ocurrences;
	}

	public Map<String, String> getParameterValues()
	{
		return parameterValues;
	}

	public String getService()
	{
		return service;
	}

	public String getStartExecution()
	{
		return startExecution;
	}

	public String getTimezone()
	{
		return timezone;
	}

	public String getType()
	{
		return type;
	}

	public void setApi(String api)
	{
		this.api = api;
	}

	public void setCounter(int counter)
	{
		this.counter = counter;
	}

	public void setCreationTimestamp(long creationTimestamp)
	{
		this.creationTimestamp = creationTimestamp;
	}

	public void setCron(String cron)
	{
		this.cron = cron;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setEndExecution(String endExecution)
	{
		this.endExecution = endExecution;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNextExecutionTimeInSeconds(String nextExecutionTimeInSeconds)
	{
		this.nextExecutionTimeInSeconds = nextExecutionTimeInSeconds;
	}

	public void setOcurrences(String ocurrences)
	{
		this.ocurrences = ocurrences;
	}

	public void setParameterValues(Map<String,String> parameterValues)
	{
		this.parameterValues = parameterValues;
	}

	public void setService(String service)
	{
		this.service = service;
	}

	public void setStartExecution(String startExecution)
	{
		this.startExecution = startExecution;
	}

	public void setTimezone(String timezone)
	{
		this.timezone = timezone;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
