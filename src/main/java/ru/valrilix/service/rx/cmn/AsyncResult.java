/*
 * Reply attributes of getPayments that AsyncRequest reads to track polling progress.
 */
package ru.valrilix.service.rx.cmn;

import ru.valrilix.xmla.XmlAttribute;

public class AsyncResult {

	@XmlAttribute
	int	status;
	@XmlAttribute
	long	quid;
	@XmlAttribute
	int result;
	@XmlAttribute
	int	count;

}
