/*
 * SAX handler that turns a station-timetable XML response into GetDiagramForStationAPIData
 * records. Character data collects in one buffer that every end tag reads and then clears. Leaf
 * end tags store their trimmed text in pending fields, and each PARTIALSELECTLINE end tag copies
 * all pending fields into a new record appended to the result list. Pending fields are not reset
 * between records, so a record whose element lacks a tag takes that value from an earlier record.
 * Read the list with getResultDiagrams after parsing ends.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

import org.xml.sax.helpers.DefaultHandler;

public class GetDiagramForStationHandler extends DefaultHandler {
	private String t_RosenName;             //ROSENNAME
	private int t_RosenNo;                  //ROSENNO
	private String t_RosenImmutableID;      //ROSENIMMUTABLEID
	private String t_RosenAdd;              //ROSENADD
	private String t_LineName;              //LINENAME
	private String t_LineType;              //LINETYPE
	private int t_FromDiagramType;          //FROMDIAGRAMTYPE
	private Date t_FromDateTime;            //FROMTIME / FROMDATETIME
	private String t_SelectLine;            //SELECTLINE
	private String t_Platform;             //乗車位置
	private int t_PlatformCode;            //乗車位置コード
	private String t_PlatformImmutableID;      //PLATFORMIMMUTABLEID
	private String tagDirectionName ;                 //DIRECTIONNAME
	
	private final StringBuilder sb;
	private final List<GetDiagramForStationAPIData> diagrams;
	/**
	 * One formatter per handler, for times written as year/month/day hours:minutes:seconds.
	 */
	private final SimpleDateFormat dateFormat;
	
	public GetDiagramForStationHandler() {
		super();
		sb = new StringBuilder();
		diagrams = new ArrayList<GetDiagramForStationAPIData>();
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	}
	
	/**
	 * A parser may deliver one element's text in several pieces, so pieces are appended rather
	 * than replaced.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		sb.append(new String(ch, start, length));
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		
		if (qName.equals("ROSENNAME")) {
			t_RosenName = sb.toString().trim();
		} else if (qName.equals("ROSENNO")) {
			if (!sb.toString().trim().equals("")) {
				// A blank value keeps the previous number; non-numeric text throws
				// NumberFormatException out of the parse.
				t_RosenNo = Integer.parseInt(sb.toString().trim());
			}
		} else if (qName.equals("ROSENADD")) {
			t_RosenAdd = sb.toString().trim();
		} else if (qName.equals("SELECTLINE")) {
			t_SelectLine = sb.toString().trim();
		} else if (qName.equals("LINETYPE")) {
			t_LineType = sb.toString().trim();
		} else if (qName.equals("FROMDIAGRAMTYPE")) {
			if (!sb.toString().trim().equals("")) {
				t_FromDiagramType = Integer.parseInt(sb.toString().trim());
			}
		} else if (qName.equals("FROMTIME")) {
			String t = sb.toString().trim();
			if (!StringUtil.isEmpty(t)) {
				t_FromDateTime = getDateFromString(t);
			}
		} else if (qName.equals("FROMDATETIME")) {
			// FROMTIME and FROMDATETIME write the same field, so whichever ends later in a record
			// wins. An empty FROMTIME keeps the previous time, while an empty FROMDATETIME sets it
			// to null.
			t_FromDateTime = getDateFromString(sb.toString().trim());
		} else if (qName.equals("LINENAME")) {
			t_LineName = sb.toString().trim();
		} else if (qName.equals("LINETYPE")) {
			t_LineType = sb.toString().trim();
		} else if (qName.equals("ROSENIMMUTABLEID")) {
			t_RosenImmutableID = sb.toString().trim();
		} else if (qName.equals("PLATFORM")) {
			t_Platform = sb.toString().trim();
		} else if (qName.equals("PLATFORMCODE")) {
			if (!sb.toString().trim().equals("")) {
				t_PlatformCode = Integer.parseInt(sb.toString().trim());
			}
		} else if (qName.equals("PLATFORMIMMUTABLEID")) {
			t_PlatformImmutableID = sb.toString().trim();
		} else if (qName.equals("PARTIALSELECTLINE")) {
			// The record is built here, so each field tag, including DIRECTIONNAME, must end
			// before this tag for its value to land in this record.
			GetDiagramForStationAPIData data = new GetDiagramForStationAPIData();
			data.rosenName = t_RosenName;
			data.rosenNo = t_RosenNo;
			data.rosenImmutableID = t_RosenImmutableID;
			data.rosenAdd = t_RosenAdd;
			data.lineName = t_LineName;
			data.lineType = t_LineType;
			data.fromDiagramType = t_FromDiagramType;
			data.fromTime = t_FromDateTime;
			data.selectLine = t_SelectLine;
			data.platform = t_Platform;
			data.platformCode = t_PlatformCode;
			data.platformImmutableID = t_PlatformImmutableID;
			data.directionName =tagDirectionName;
			diagrams.add(data);
		}else if(qName.equals("DIRECTIONNAME")){
			tagDirectionName = sb.toString().trim();
		}
		// Clearing after every end tag means the buffer holds only the text since the previous end
		// tag; trimming removes the whitespace between tags.
		sb.setLength(0);
	}
	
	public List<GetDiagramForStationAPIData> getResultDiagrams() {
		return diagrams;
	}
	
	/**
	 * Returns null for empty input or for text whose start does not match the format, logging the
	 * parse error instead of throwing. SimpleDateFormat.parse ignores any text after a valid time.
	 */
	public Date getDateFromString(String timeString) {
		if (StringUtil.isEmpty(timeString)) {
			return null;
		}
		Date result = null;
		try {
			result = dateFormat.parse(timeString);
		} catch (ParseException e) {
			LogManager.e(e.getMessage());
		}
		
		return result;
	}

}
