package com.sysavio.fabrix.model;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * createABRAsset response.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="createABRasset_reply")
public class CreateABRAssetResponse {

	/**
	 * task_id value in createABRAsset response.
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
	 * produces. The root element is createABRasset_reply. A mapping error prints a stack trace and
	 * does not end with a failure status.
	 */
	public static void main(String[] args) {
		try {
			CreateABRAssetResponse response = new CreateABRAssetResponse();
			response.setTaskId(149);
		
			JAXBContext ctx = JAXBContext.newInstance(CreateABRAssetResponse.class);
		    Marshaller marshaller = ctx.createMarshaller();
		    marshaller.marshal(response, System.out);
		}catch(JAXBException e) {
			e.printStackTrace();
		}
		
	}
}
