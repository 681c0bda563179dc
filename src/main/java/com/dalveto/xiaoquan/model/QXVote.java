/*
 * Vote add-on holding a name, end, anonymous and multiple-choice flags, a total and a list of
 * options. Options come from setOptions, from an array through setChoiceInfo, or from plain names
 * through loadOptions; each replaces the whole list.
 */
package com.dalveto.xiaoquan.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 投票数据模型
 *
 */
public class QXVote extends QXAddOn {
    private Long id;
    private String name;
    /**
     * 是否结束投票
     */
    private Integer isEnd;
    /**
     * 是否匿名投票
     */
    private Integer isAnonymous;

    /**
     * 投票总数
     */
    private Integer total;

    /**
     * 是否多选投票
     */
    private Integer isMultiple;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Alias setters such as setVoteId, setVoteName and setChoiceTotal write the same fields as
     * setId, setName and setTotal.
     */
    public void setVoteId(Long id){
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVoteName(String name){
        this.name = name;
    }

    public Integer getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(Integer isEnd) {
        this.isEnd = isEnd;
    }

    public Integer getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(Integer isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setChoiceTotal(Integer total){
        this.total = total;
    }

    public Integer getIsMultiple() {
        return isMultiple;
    }

    public void setIsMultiple(Integer isMultiple) {
        this.isMultiple = isMultiple;
    }

    public List<QXVoteOption> getOptions() {
        ArrayList<QXVoteOption> ss = (ArrayList<QXVoteOption>)options;
        return ss;
    }

    public void setOptions(List<QXVoteOption> options) {
        this.options = options;
    }

    //投票项信息
    private List<QXVoteOption> options;
    public void setChoiceInfo(QXVoteOption[] options){
       // Copying into a new ArrayList keeps the list resizable and detached from the caller's
       // array.
       this.options = new ArrayList<>(Arrays.asList(options));
    }

    /**
     * Builds one option per name with its zero-based index as order, e.g. ["yes","no"] gives
     * yes:0, no:1; null keeps the current options, and an empty list clears them.
     */
    public void loadOptions(ArrayList<String> vote_items){
        if (vote_items!=null){
            this.options =new ArrayList<>();
            for(int i=0;i<vote_items.size();i++){
                QXVoteOption opt = new QXVoteOption();
                opt.setName(vote_items.get(i));
                opt.setOrder(i);
                this.options.add(opt);
            }
        }
    }
}
