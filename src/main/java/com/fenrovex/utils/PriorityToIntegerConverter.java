/*
 * Orika converter from a Priority to its rank and back through Priority.get, so a round trip keeps
 * the value only if get returns the same priority for that rank.
 */
package com.fenrovex.utils;

import com.fenrovex.domain.customercommunication.Priority;

import ma.glasnost.orika.converter.BidirectionalConverter;
import ma.glasnost.orika.metadata.Type;

public class PriorityToIntegerConverter extends BidirectionalConverter<Priority, Integer>  {

	@Override
	public Integer convertTo(Priority source,
			Type<Integer> destinationType) {
		return source.getRank();
	}

	@Override
	public Priority convertFrom(Integer source,
			Type<Priority> destinationType) {
		return Priority.get(source);
	}

}
