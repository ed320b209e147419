package com.sysavio.fabrix.model;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * createCBRAsset response.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="createCBRasset_reply")
public class CreateCBRAssetResponse{

	/**
	 * task_id value in createCBRAsset response.
	 */
	@XmlElement(name="task_id")
	private Integer taskId;

	/**
	 * Get task_id.
	 * @return task_id
	 */
	public Integer getTaskId() {
		// Null when no task_id element was present.
		return taskId;
	}

	/**
	 * Set task_id.
	 * @param taskId Task ID
	 */
	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}
	
	@Override
	public String toString() {
		return "task_id: " + this.getTaskId();
	}
	
	/**
	 * Marshals a sample reply with task id 149 to standard output to show the XML this mapping
	 * produces. The root element is createCBRasset_reply. A mapping error prints a stack trace only.
	 */
	public static void main(String[] args) {
		try {
			CreateCBRAssetResponse response = new CreateCBRAssetResponse();
			response.setTaskId(149);
		
			JAXBContext ctx = JAXBContext.newInstance(CreateCBRAssetResponse.class);
		    Marshaller marshaller = ctx.createMarshaller();
		    marshaller.marshal(response, System.out);
		}catch(JAXBException e) {
			e.printStackTrace();
		}
		
	}
}
