/*
 * An AspectJ aspect that, before each execution matched by its pointcut, increments a shared
 * atomic counter and logs the join point. The constructor registers the instance with JMX so the
 * count can be read through getCounter.
 */
package com.fenvetro.tos.thinkscript.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.util.JmxUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/**
 * This aspect counts and logs method executions.
 * Change pointcut expression '@Before' for debugging different stuff.
 */
@Aspect
public class MethodExecutionCounterAspect implements MethodExecutionCounterAspectMBean {
	private static final Logging log = Logging.getLogging(MethodExecutionCounterAspect.class);

	/**
	 * Starts at -1, so the first matched execution brings it to 0. getCounter therefore reports
	 * one less than the number of matched executions.
	 */
	private final AtomicInteger counter = new AtomicInteger(-1);

	public MethodExecutionCounterAspect() {
		log.info("init");
		JmxUtil.registerMBean(this);
	}

	@Before("execution(* com.fenvetro.qd.impl.matrix.GlobalLock.warnTooLong(..)) || "
		+ "execution(* com.fenvetro.tos.backend.scriptcalculator.ScriptCalculator.main(..))")
	public void logBefore(JoinPoint joinPoint) {
		counter.incrementAndGet();
		log.info("logBefore " + joinPoint);
	}

	@Override
	public int getCounter() {
		return counter.intValue();
	}
}
