package com.garsazo.zda.agent.events;

// Base class of the events fired by the event scheduler
public abstract class ScheduledEvent
{
}
