/*
 * Plain holder of three public strings, uuid, to_uuid and cons_id, filled by its constructor.
 */
package com.fendabex.comlib.po;

public  class ChatConsultUpFileTagPo{
	public String uuid;public String to_uuid;public String cons_id;
	public ChatConsultUpFileTagPo(String uuid,String to_uuid,String cons_id){
		this.uuid=uuid;
		this.to_uuid=to_uuid;
		this.cons_id=cons_id;
	}
}
