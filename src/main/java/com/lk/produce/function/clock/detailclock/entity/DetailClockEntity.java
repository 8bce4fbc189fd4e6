/*
 * Carries one page of attendance check records: the outer class holds paging figures as received,
 * and its list holds per-person daily records of the nested type. Nothing here computes or
 * cross-checks the figures, so pages, startRow, endRow and the navigation flags agree with total
 * and pageSize only if the producer made them agree. Both classes implement Serializable, so the
 * outer object, list included, can pass through Java serialization; all access goes through plain
 * getters and setters.
 */
package com.lk.produce.function.clock.detailclock.entity;

import java.io.Serializable;
import java.util.List;

public class DetailClockEntity  implements Serializable {

	
	/**
	 * pageNum : 1
	 * pageSize : 10
	 * size : 2
	 * startRow : 1
	 * endRow : 2
	 * total : 2
	 * pages : 1
	 * list : 打卡记录列表，见 ListDTO
	 * prePage : 0
	 * nextPage : 0
	 * isFirstPage : true
	 * isLastPage : true
	 * hasPreviousPage : false
	 * hasNextPage : false
	 * navigatePages : 8
	 * navigatepageNums : [1]
	 * navigateFirstPage : 1
	 * navigateLastPage : 1
	 */

	private int pageNum;
	/**
	 * In the sample above a total of 2 with pageSize 10 fits on one page, so pages is 1, size is
	 * 2, and the rows run from startRow 1 to endRow 2.
	 */
	private int pageSize;
	private int size;
	private int startRow;
	private int endRow;
	private int total;
	private int pages;
	/**
	 * Primitive int fields read 0 when never set, and the sample also uses 0 for prePage and
	 * nextPage when there is no neighbouring page, so 0 here never means a real page number.
	 */
	private int prePage;
	private int nextPage;
	/**
	 * With pages 1, as in the sample, the page is both first and last and has neither a previous
	 * nor a next page.
	 */
	private boolean isFirstPage;
	private boolean isLastPage;
	private boolean hasPreviousPage;
	private boolean hasNextPage;
	/**
	 * The sample shows navigatePages 8 while navigatepageNums holds only [1] because just one page
	 * exists, so that list can be shorter than navigatePages.
	 */
	private int navigatePages;
	private int navigateFirstPage;
	private int navigateLastPage;
	/**
	 * Stays null until setList is called, so readers must check for null as well as for an empty
	 * page.
	 */
	private List<ListDTO> list;
	private List<Integer> navigatepageNums;

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getEndRow() {
		return endRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getPrePage() {
		return prePage;
	}

	public void setPrePage(int prePage) {
		this.prePage = prePage;
	}

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	/**
	 * The doubled prefix keeps bean-style property names equal to the field names: stripping is
	 * from isIsFirstPage and set from setIsFirstPage both give isFirstPage.
	 */
	public boolean isIsFirstPage() {
		return isFirstPage;
	}

	public void setIsFirstPage(boolean isFirstPage) {
		this.isFirstPage = isFirstPage;
	}

	public boolean isIsLastPage() {
		return isLastPage;
	}

	public void setIsLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}

	public boolean isHasPreviousPage() {
		return hasPreviousPage;
	}

	public void setHasPreviousPage(boolean hasPreviousPage) {
		this.hasPreviousPage = hasPreviousPage;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public int getNavigatePages() {
		return navigatePages;
	}

	public void setNavigatePages(int navigatePages) {
		this.navigatePages = navigatePages;
	}

	public int getNavigateFirstPage() {
		return navigateFirstPage;
	}

	public void setNavigateFirstPage(int navigateFirstPage) {
		this.navigateFirstPage = navigateFirstPage;
	}

	public int getNavigateLastPage() {
		return navigateLastPage;
	}

	public void setNavigateLastPage(int navigateLastPage) {
		this.navigateLastPage = navigateLastPage;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
	 * object.
	 */
	public List<ListDTO> getList() {
		return list;
	}

	public void setList(List<ListDTO> list) {
		this.list = list;
	}

	public List<Integer> getNavigatepageNums() {
		return navigatepageNums;
	}

	public void setNavigatepageNums(List<Integer> navigatepageNums) {
		this.navigatepageNums = navigatepageNums;
	}

	/**
	 * One person's attendance for one checkDate, split into a going-to-work half and an after-work
	 * half, each with its own checking type, time, group name and location. It must stay
	 * Serializable because the outer class holds these in its list; otherwise serializing the
	 * outer object fails with NotSerializableException. No serialVersionUID is declared, so the
	 * default one is derived from the class shape and changes when fields are added.
	 */
	public static class ListDTO implements Serializable {
		/**
		 * id : 221392
		 * corpUserid :
		 * username :
		 * department :
		 * checkDate : 2020-09-13
		 * name :
		 * goToWorkLocationDetail :
		 * exceptionType : 0
		 * afterWorkGroupname :
		 * goToWorkCheckingType : 上班
		 * createTm : 2020-09-14 04:10:02
		 * goToWorkGroupname :
		 * afterWorkCheckingTime :
		 * modifyTm : 2020-09-14 04:10:02
		 * afterWorkCheckingType :
		 * modifier : system
		 * goToWorkCheckingTime :
		 * checkingType : 2
		 * noCheckType : 0
		 * creator : system
		 */

		private int id;
		/**
		 * The sample shows many of these strings as empty rather than absent, so code reading them
		 * should treat empty the same way as null.
		 */
		private String corpUserid;
		private String username;
		private String department;
		private String checkDate;
		private String name;
		private String goToWorkLocationDetail;
		/**
		 * exceptionType, checkingType and noCheckType are numeric codes stored as given; as
		 * primitives they read 0 when the source omits them, which cannot be told apart from an
		 * explicit 0.
		 */
		private int exceptionType;
		private String afterWorkGroupname;
		private String goToWorkCheckingType;
		/**
		 * Dates and times stay as text in the formats shown in the sample and are never parsed
		 * here, so any ordering or arithmetic needs the caller to parse them first.
		 */
		private String createTm;
		private String goToWorkGroupname;
		private String afterWorkCheckingTime;
		private String modifyTm;
		private String afterWorkCheckingType;
		private String modifier;
		private String goToWorkCheckingTime;
		private int checkingType;
		private int noCheckType;
		private String creator;


		private String afterWorkLocationDetail;//下班打卡地点
		private String noCheckReason;//未完成的原因


		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getCorpUserid() {
			return corpUserid;
		}

		public void setCorpUserid(String corpUserid) {
			this.corpUserid = corpUserid;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getDepartment() {
			return department;
		}

		public void setDepartment(String department) {
			this.department = department;
		}

		public String getCheckDate() {
			return checkDate;
		}

		public void setCheckDate(String checkDate) {
			this.checkDate = checkDate;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getGoToWorkLocationDetail() {
			return goToWorkLocationDetail;
		}

		public void setGoToWorkLocationDetail(String goToWorkLocationDetail) {
			this.goToWorkLocationDetail = goToWorkLocationDetail;
		}

		public int getExceptionType() {
			return exceptionType;
		}

		public void setExceptionType(int exceptionType) {
			this.exceptionType = exceptionType;
		}

		public String getAfterWorkGroupname() {
			return afterWorkGroupname;
		}

		public void setAfterWorkGroupname(String afterWorkGroupname) {
			this.afterWorkGroupname = afterWorkGroupname;
		}

		public String getGoToWorkCheckingType() {
			return goToWorkCheckingType;
		}

		public void setGoToWorkCheckingType(String goToWorkCheckingType) {
			this.goToWorkCheckingType = goToWorkCheckingType;
		}

		public String getCreateTm() {
			return createTm;
		}

		public void setCreateTm(String createTm) {
			this.createTm = createTm;
		}

		public String getGoToWorkGroupname() {
			return goToWorkGroupname;
		}

		public void setGoToWorkGroupname(String goToWorkGroupname) {
			this.goToWorkGroupname = goToWorkGroupname;
		}

		public String getAfterWorkCheckingTime() {
			return afterWorkCheckingTime;
		}

		public void setAfterWorkCheckingTime(String afterWorkCheckingTime) {
			this.afterWorkCheckingTime = afterWorkCheckingTime;
		}

		public String getModifyTm() {
			return modifyTm;
		}

		public void setModifyTm(String modifyTm) {
			this.modifyTm = modifyTm;
		}

		public String getAfterWorkCheckingType() {
			return afterWorkCheckingType;
		}

		public void setAfterWorkCheckingType(String afterWorkCheckingType) {
			this.afterWorkCheckingType = afterWorkCheckingType;
		}

		public String getModifier() {
			return modifier;
		}

		public void setModifier(String modifier) {
			this.modifier = modifier;
		}

		public String getGoToWorkCheckingTime() {
			return goToWorkCheckingTime;
		}

		public void setGoToWorkCheckingTime(String goToWorkCheckingTime) {
			this.goToWorkCheckingTime = goToWorkCheckingTime;
		}

		public int getCheckingType() {
			return checkingType;
		}

		public void setCheckingType(int checkingType) {
			this.checkingType = checkingType;
		}

		public int getNoCheckType() {
			return noCheckType;
		}

		public void setNoCheckType(int noCheckType) {
			this.noCheckType = noCheckType;
		}

		public String getCreator() {
			return creator;
		}

		public void setCreator(String creator) {
			this.creator = creator;
		}

		public String getAfterWorkLocationDetail() {
			return afterWorkLocationDetail;
		}

		public void setAfterWorkLocationDetail(String afterWorkLocationDetail) {
			this.afterWorkLocationDetail = afterWorkLocationDetail;
		}

		public String getNoCheckReason() {
			return noCheckReason;
		}

		public void setNoCheckReason(String noCheckReason) {
			this.noCheckReason = noCheckReason;
		}
	}
}
