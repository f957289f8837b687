/*
 * Walks an SNMP subtree asynchronously and writes each returned binding, formatted as text, into a
 * dump file named after the root OID. init opens the file and sends a GET on the root. Every reply
 * arrives in onResponse, which formats the bindings under the root, moves _currentOID to the last
 * one returned, and sends the next bulk request through issueGetNext. finishJob ends the walk when
 * the subtree runs out, an error is final, or too many failures pile up; it closes the file,
 * compresses the results, cleans up and calls finished. Cancellation instead closes the file and
 * cleans up, without compressing or calling finished.
 */
package pelravan;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Properties;

import ni.util.FileDumpTraverse;

import org.snmp4j.smi.BitString;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class SNMPTraverse extends FileDumpTraverse implements SnmpGetResponseListener {

	/**
	 * Built from the properties; supplies the request objects, the transport implementation used
	 * to send, and the trace, info and error logs.
	 */
	final private SnmpContext _instance;
	/**
	 * Fixed root of the walk: only OIDs that start with it are written or counted as successes.
	 */
	final private OID _requestOID;
	/**
	 * Starting point of the next request, advanced to the last in-range OID of each bulk reply.
	 */
	private OID _currentOID;
	/**
	 * Stays null when the file cannot be opened; writeToSnmpWalkFile then drops all output and the
	 * walk still runs.
	 */
	private FileWriter _snmpwalkFile;
	/**
	 * Set before each send so onResponse can tell the initial GET from a walk step when it handles
	 * errors.
	 */
	private SnmpOperationType _currentOpType;

	/**
	 * Number of failures in a row, with no success in between, that ends the walk.
	 */
	private static final int MaxFailedCount = 10;

	public SNMPTraverse(final String taskID,
			final String address, final OID oid, final Properties properties)
			throws PluginIllegalArgumentException {
		super(taskID, address);

		_instance = new SnmpContext(properties);

		_requestOID = oid;
		_currentOID = oid;

		_snmpwalkFile = null;
	}

	@Override
	public void init() throws PluginIllegalArgumentException {

		super.init();

		try {
			// Root 1.3.6.1.2.1 gives the name "snmpwalk.1.3.6.1.2.1.txt".
			_snmpwalkFile = new FileWriter(
				getFullFilename("snmpwalk." + _requestOID.toString() + ".txt") );
		} catch (Exception e) {
			_snmpwalkFile = null;
			PluginLogger.error("SNMP walk write file error:" + e.getMessage());
		}

		// The first request is a plain GET on the root itself; its reply leads to the first bulk
		// step.
		issueGet();
	}

	private enum SnmpOperationType {
		GET, GETNEXT
	}

	/**
	 * Builds a one-variable request for _currentOID and sends it without waiting; the reply comes
	 * back through onResponse on this listener. If creating or sending the request throws, one
	 * failure is counted and the job ends at once.
	 */
	private void issueOperation( SnmpOperationType opType ) {
		SnmpPayloadReqBase request = null;
		try {
			request = _instance.createSnmpReq();
		} catch (IOException e) {
			String errorMessage = "can not create snmp request exception: " + e.getMessage();
			_instance.errorLog( errorMessage );
			this.writeToSnmpWalkFile( errorMessage );
			
			this.incFailed();
			this.finishJob();
			
			return;
		}

		request.addVar(_currentOID.toIntArray());

		try {
			// Recorded before the send so that even a fast reply sees the right type.
			_currentOpType = opType;
			switch (opType) {
			case GET:
				_instance.getSnmpImpl().asynGet(request, this, null);
				break;
			case GETNEXT:
				// Walk steps go out as GETBULK, so one reply can carry many successive bindings.
				_instance.getSnmpImpl().asynGetBulk(request, this, null);
				break;
			default: break;
			}

		} catch (Exception e) {
			String errorMessage = "snmp transaction exception: " + e.getMessage();
			_instance.traceLog( errorMessage );
			this.writeToSnmpWalkFile( errorMessage );
			
			this.incFailed();
			this.finishJob();
		}
	}

	private void issueGet() {
		issueOperation(SnmpOperationType.GET);
	}

	/**
	 * Checked before each walk step; a cancelled walk closes the file and cleans up but skips
	 * compression and finished.
	 */
	private void issueGetNext() {
		if (isCanceled()) {
			try {
				if (_snmpwalkFile != null)
					_snmpwalkFile.close();
			} catch (Exception e) {
			}

			cleanupResultPath();

			return;
		}
		issueOperation(SnmpOperationType.GETNEXT);
	}

	/**
	 * The file is closed first so that compressFiles sees its complete content.
	 */
	private void finishJob() {
		try {
			if (_snmpwalkFile != null)
				_snmpwalkFile.close();
		} catch (Exception e) {
			PluginLogger.error("SNMP walk write file error:" + e.getMessage());
		}

		compressFiles();

		cleanupResultPath();

		finished();
	}

	private void writeToSnmpWalkFile( String msg ) {
		if (_snmpwalkFile != null) {
			try {
				_snmpwalkFile.write( msg );
			} catch (Exception e) {
				PluginLogger.error("SNMP walk write file error:" + e.getMessage());
			}
		}
	}

	private boolean operationFailed() {

		// Always counts one failure; the job ends only if successfulSinceLastFailure is not
		// positive and failureSinceLastSuccessful has reached MaxFailedCount. For example, the
		// 10th timeout in a row ends the walk. A true result means the job has ended and the
		// caller must not send again.
		long failureCount = this.incFailed();

		if (this.successfulSinceLastFailure() <= 0
				&& this.failureSinceLastSuccessful() >= MaxFailedCount) {

			StringBuilder sb = new StringBuilder();
			sb.append("We have problem on accessing the device's SNMP service (success: ");
			sb.append(this.successful());
			sb.append(", failure: ");
			sb.append(failureCount);
			sb.append(").");

			writeToSnmpWalkFile( sb.toString() );

			this.finishJob();

			return true;
		}

		return false;
	}

	/**
	 * When an exception is given, counts the failure and, unless the limit is reached, resends a
	 * step from the unchanged _currentOID, so a timed-out step is retried.
	 */
	private void handleTrace( String message, Exception e ) {
		if ( message != null ) {
			_instance.traceLog( message );
		}

		if (e != null) {
			if ( operationFailed() ) return;

			this.issueGetNext();
		}
	}

	// convert the 1.3.6 legacy OID to iso.3.6.
	private static String convertOIDtoString(OID oid) {

		// Only the first arc is renamed: 1.3.6.1.2.1.1.5.0 becomes iso.3.6.1.2.1.1.5.0,
		// 0.17.1774.0 becomes ccitt.17.1774.0, and any other leading arc is kept.
		String oidStr = oid.toString();

		if (oidStr.startsWith("0.")) {
			// case: 0.17.1774.0
			return oidStr.replaceAll("^0\\.", "ccitt.");
		}

		// case: 1.3.6.1.6.3.10.2.1.3.0
		return oidStr.replaceAll("^1\\.", "iso.");
	}

	private static final OID OIDAgentMIB = new OID("1.3.6.1.4.1.4976"); // #
																		// to
																		// skip
																		// oid:
																		// 1.3.6.1.4.1.4976


	private static final OID OIDSnmpTARGETMIB = new OID("1.3.6.1.6.3.12"); // #
																			// to
																			// skip
																			// oid:
																			// 1.3.6.1.6.3.12.
	private static final OID OIDSnmpNotificationMIB = new OID("1.3.6.1.6.3.13"); // #
																					// to
																					// skip
																					// oid:
																					// 1.3.6.1.6.3.13
	private static final OID OIDSnmpUsmMIB = new OID("1.3.6.1.6.3.15"); // #
																		// to
																		// skip
																		// oid:
																		// 1.3.6.1.6.3.15
	private static final OID OIDNetSnmpVacmMIB = new OID("1.3.6.1.6.3.16"); // #
																			// to
																			// skip
																			// oid:
																			// 1.3.6.1.6.3.16
	private static final OID OIDSnmpCommunityMIB = new OID("1.3.6.1.6.3.18"); // #
																				// to
																				// skip
																				// oid:
																				// 1.3.6.1.6.3.18

	private static final int HexStringDigitsPerLine = 8 * 2;

	/**
	 * Filters only what is written: bindings in these subtrees still advance the walk and count as
	 * successes.
	 */
	private static boolean shouldBeOutput(final OID oid) {

		if (oid.startsWith(OIDAgentMIB))
			return false;
		if (oid.startsWith(OIDSnmpTARGETMIB))
			return false;
		if (oid.startsWith(OIDSnmpNotificationMIB))
			return false;
		if (oid.startsWith(OIDSnmpUsmMIB))
			return false;
		if (oid.startsWith(OIDNetSnmpVacmMIB))
			return false;
		if (oid.startsWith(OIDSnmpCommunityMIB))
			return false;

		return true;
	}

	/**
	 * Maps numeric error-status codes in a reply to names for the dump file.
	 */
	private enum SnmpErrorStatus {

		noError(0),
		tooBig(1),
		noSuchName(2),
		badValue(3),
		readOnly(4),
		genErr(5),
		noAccess(6),
		wrongType(7),
		wrongLength(8),
		wrongEncoding(9),
		wrongValue(10),
		noCreation(11),
		inconsistentValue(12),
		resourceUnavailable(13),
		commitFailed(14),
		undoFailed(15),
		authorizationError(16),
		notWritable(17),
		inconsistentName(18);

		private final int _code;
		private static SnmpErrorStatus[] AllErrorStatus;

		static {
			final int statusCount = values().length;

			// Indexed by code, which relies on the codes running 0 to 18 with no gaps, one per
			// constant.
			AllErrorStatus = new SnmpErrorStatus[statusCount];

			for (int i = 0; i < statusCount; i++)
				AllErrorStatus[i] = null;

			for (final SnmpErrorStatus eStatus : values())
				AllErrorStatus[eStatus._code] = eStatus;
		}

		SnmpErrorStatus(final int code) {
			_code = code;
		}

		public static SnmpErrorStatus valueOfCode(final int code) {
			// An out-of-range code gives null, so stringOfCode writes, for example, "unknown
			// (25)".
			if (code < 0 || code >= AllErrorStatus.length)
				return null;

			return AllErrorStatus[code];
		}

		public static String stringOfCode(final int code) {
			SnmpErrorStatus eStatus = valueOfCode(code);
			if (eStatus == null)
				return "unknown (" + Integer.toString(code) + ")";

			return eStatus.name();
		}
	}

	/**
	 * Applies only to the initial GET before any success. If the context reports a session change,
	 * the GET is resent and true tells the caller to stop handling this reply.
	 */
	private boolean tryV1Again() {
		if (_currentOpType == SnmpOperationType.GET && this.successful() <= 0) {
			if (_instance.updateV1SessionForV1V2C() == true) {
				this.issueGet();
				return true;
			}
		}
		return false;
	}

	/**
	 * Three cases: a transport error in ctx.error, a nonzero error status in the reply, or
	 * bindings to format. A tolerated error sets noError to false, which skips formatting and
	 * falls through to issueGetNext, so the same OID is asked again.
	 */
	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {

		boolean noError = true;

		if (ctx.error != null) {
			
			if (ctx.error instanceof SnmpCommunicationException) {
				SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
				// A timeout may first retry the GET with a changed session; otherwise handleTrace
				// counts it and repeats the step.
				if ( e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT ) {
					if (tryV1Again())
						return;
					
					String errorMessage = ctx.error.getMessage();
					handleTrace("Communiction exception. Error message: " + errorMessage,
							new PluginCommunicationException( errorMessage )
							);
					return;
				}
				else if ( e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.USM_ERROR ) {
					// An authentication error ends the walk at once, with no retry and no failure
					// counted.
					String errorMessage = "Authentication exception: " + ctx.error.getMessage();
					_instance.traceLog( errorMessage );
					this.writeToSnmpWalkFile( errorMessage );
					this.finishJob();
					return;
				}
			}
			else if ( ctx.error instanceof PluginOperationFailedException ) {
				PluginOperationFailedException e = (PluginOperationFailedException) ctx.error;
				// The library's end-of-MIB-view failure is treated as a normal end of the walk.
				if ( e.getOperationFailureReason() == PluginOperationFailureReason.END_OF_MIBVIEW ) {
					_instance.traceLog("Operation faile exception from snmp lib. But Endofmibview is ignored");
					this.writeToSnmpWalkFile("Endofmibview" );
					this.finishJob();
					return;
				}
			}
			
			// Any other error, or a timeout or USM reply with a different reason, gets the session
			// retry, then a counted failure, and continues unless the limit was hit.
			if (tryV1Again())
				return;

			_instance.traceLog("error message: " + ctx.error.getMessage() );
			
			if ( operationFailed() ) return;
			
			noError = false;
		}
		else if ( response.getErrorStatus() != 0 ) {
			if (tryV1Again())
				return;
			
			// During the walk a nonzero status is written and ends the job. On the initial GET it
			// is tolerated, and the first bulk step then starts from the root.
			if ( _currentOpType == SnmpOperationType.GETNEXT ) {
				_instance.infoLog("oid " + _currentOID + " response error: " + response.getErrorStatus() );
				this.incFailed();
	
				// log this error
				final StringBuilder sb = new StringBuilder();
	
				final int eCode = response.getErrorStatus();
				sb.append("Error ");
				sb.append(SnmpErrorStatus.stringOfCode(eCode));
				sb.append('(');
				sb.append(eCode);
				sb.append(") was found during operation GetNext on ");
				sb.append(convertOIDtoString(_currentOID));
				sb.append(".\n");
	
				this.writeToSnmpWalkFile(sb.toString());
	
				this.finishJob();
	
				return;
			}
			
			noError = false;
		}

		if (noError == true) {

			final int vn = response.getVariableNumber();
			OID nextOID = null;
			int validOidCount = 0;
			for (int i = 0; i < vn; i++) {
				final VariableBinding vb = response.getVariable(i);
				if ( vb.isException() == false ) {
					
					final OID resOID = vb.getOid();
					
					// Bindings outside the root are neither written nor counted; they make
					// validOidCount smaller than vn, which ends a bulk step below.
					if ( resOID != null && resOID.startsWith(_requestOID) ) {

						if (shouldBeOutput(resOID) == true) {
	
							boolean unknownType = false;
	
							final Variable var = vb.getVariable();
	
							StringBuilder sb = new StringBuilder();
							sb.append(convertOIDtoString(resOID));
							sb.append(" = ");
	
							if (var != null) {
	
								if (var instanceof TimeTicks) {
									sb.append("Timeticks: (");
									// Dividing milliseconds by 10 gives back the raw hundredths
									// count: 12345 ticks give 123450 ms and print as 12345.
									sb.append(((TimeTicks) var).toMilliseconds() / 10);
									sb.append(") ");
									sb.append(var.toString());
	
								} else if (var instanceof OID) {
									sb.append("OID: ");
	
									sb.append(convertOIDtoString((OID) var));
								} else if (var instanceof IpAddress) {
									sb.append("IpAddress: ");
									sb.append(var.toString());
								} else if (var instanceof Gauge32) {
									sb.append("Gauge32: ");
									sb.append(var.toString());
								} else if (var instanceof Counter32) {
									sb.append("Counter32: ");
									sb.append(var.toString());
								} else if (var instanceof Counter64) {
									sb.append("Counter64: ");
									sb.append(var.toString());
								} else if (var instanceof Integer32) {
									sb.append("INTEGER: ");
									sb.append(var.toString());
								} else if (var instanceof UnsignedInteger32) {
									sb.append("UNSIGNEDINTEGER: ");
									sb.append(var.toString());
								} else if (var instanceof Opaque) {
									sb.append("Opaque: ");
	
									try {
										unknownType = true;
										byte[] bytes = ((Opaque) var).getValue();
										// The first two bytes form a tag and the third a length. A
										// matching tag with length 4 or 8 is read as a big-endian
										// float or double from offset 3. Anything else keeps
										// unknownType true, and a thrown exception appends its
										// message instead.
										int typeTag = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
	
										if (typeTag == 0x9f78) { // Float or double
											ByteBuffer buffer = ByteBuffer.wrap(bytes);
	
											if (bytes[2] == 0x4) { // Float
												unknownType = false;
												Float value = buffer.getFloat(3);
												sb.append("Float: ");
												sb.append(String.format("%.6f", value));
											} else if (bytes[2] == 0x8) { // Double
												unknownType = false;
												Double value = buffer.getDouble(3);
												sb.append("Double: ");
												sb.append(String.format("%.20f", value));
											}
										}
									} catch (Exception e) {
										sb.append("error: " + e.getMessage());
									}
								} else if (var instanceof BitString) {
									// Tested before OctetString because BitString extends it and
									// would otherwise be formatted as a string.
									sb.append("BITS: ");
									sb.append(((OctetString) var).toHexString(' ').toUpperCase());
								} else if (var instanceof OctetString) {
	
									OctetString strVar = (OctetString) var;
	
									if (strVar.length() == 0) {
										sb.append("\"\"");
									} else if (strVar.isPrintable() == true) {
										sb.append("STRING: \"");
										sb.append(var.toString());
										sb.append('"');
									} else {
										sb.append("Hex-STRING: ");
										// The trailing space makes every byte take exactly three
										// characters, so each line holds 16 bytes: 20 bytes give a
										// line of 16, then a line of 4.
										String hexString = strVar.toHexString(' ').toUpperCase() + " ";
										int strLen = hexString.length();
										for (int curPos = 0; curPos < strLen;) {
											// each byte takes three characters ("XX ")
											int endPos = Integer.min(strLen,
													curPos + HexStringDigitsPerLine * 3);
											sb.append(hexString.substring(curPos, endPos));
											if (endPos < strLen)
												sb.append('\n');
											curPos = endPos;
										}
									}
								} else {
									unknownType = true;
								}
	
							}
	
							// A null value leaves unknownType false, so the line ends after " = ".
							if (unknownType == true) {
								String unknownMsg = var.toString() + "(unknown data type)";
								sb.append(unknownMsg);
								PluginLogger.error(unknownMsg);
							}
	
							sb.append("\n");
	
							this.writeToSnmpWalkFile(sb.toString());
	
						}
						
						// The last in-range OID of the reply becomes the start of the next bulk
						// request.
						nextOID = resOID;
						
						validOidCount++;
						
						this.incSuccessful();
					}
				} 
				else {
					// endOfMibView ends this response; the rest of its bindings are skipped.
					if (vb.getSyntax() == SMIConstants.EXCEPTION_END_OF_MIB_VIEW
							|| vb.getVariable().toInt() == SMIConstants.EXCEPTION_END_OF_MIB_VIEW) {
						// Bindings after this one are neither written nor counted, so
						// validOidCount falls short of vn and a bulk step ends the walk.
						writeToSnmpWalkFile("Endofmibview");
						break;
					}
	
					else {
						final OID resOID = vb.getOid();
						// Exceptions with a null OID or one inside the root are written; those
						// outside the root are only counted.
						if ( resOID == null || resOID.startsWith(_requestOID) ) {
	
							final StringBuilder sb = new StringBuilder();
							
							if ( resOID != null ) {
								sb.append(convertOIDtoString(resOID));
								sb.append(" = ");
							}
	
							// noSuchInstance and noSuchObject are named; any other exception
							// syntax writes only the OID line.
							if (vb.getSyntax() == SMIConstants.EXCEPTION_NO_SUCH_INSTANCE)
								sb.append("NoSuchInstance");
							else if (vb.getSyntax() == SMIConstants.EXCEPTION_NO_SUCH_OBJECT)
								sb.append("NoSuchObject");
	
							sb.append("\n");
	
							this.writeToSnmpWalkFile(sb.toString());
							
						} 

						// Counted directly rather than through operationFailed, so these never end
						// the walk by themselves.
						this.incFailed();
					}
				}
			}

			if ( _currentOpType == SnmpOperationType.GETNEXT) {
				// Any skipped, exceptional or out-of-range binding ends the walk. For example, a
				// bulk reply of 100 bindings with 98 inside the root writes those 98 and stops.
				if ( nextOID == null || vn == 0 || validOidCount < vn ) {
					this.writeToSnmpWalkFile("No more OIDs left.");
					
					this.finishJob();
					return;
				}
				_currentOID = nextOID;
			}

		}

		// Reached after the initial GET, after a full bulk step, or after a tolerated error. After
		// the GET, _currentOID is still the root, so the first bulk step starts there.
		this.issueGetNext();
	}
}
